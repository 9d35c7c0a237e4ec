package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads vCard 2.1 text: folded lines, quoted-printable values with soft line breaks, and
 * parameters given bare (HOME) or named (TYPE=HOME).
 */
public class VcardReader {
    private volatile boolean cancelled = false;
    private String defaultCharset = SessionHolder.charset;

    /** Feeds every card of the stream to importer; false when cancelled or unreadable. */
    public boolean parse(InputStream in, String charset, VcardImporter importer) {
        defaultCharset = charset == null ? SessionHolder.charset : charset;
        Charset encoding = Charset.forName(defaultCharset);
        try {
            TimedLineReader reader = new TimedLineReader(new InputStreamReader(in, encoding));
            importer.start();
            String line = reader.readLine();
            while (line != null && !cancelled) {
                String next = reader.readLine();
                // A quoted-printable value ending in '=' goes on in the next line; so does any
                // line that the next one continues with a space.
                while (next != null && (line.toUpperCase().contains("QUOTED-PRINTABLE") && line.endsWith("=")
                        || next.startsWith(" ") || next.startsWith("\t"))) {
                    line = line.endsWith("=") && line.toUpperCase().contains("QUOTED-PRINTABLE")
                            ? line.substring(0, line.length() - 1) + next : line + next.substring(1);
                    next = reader.readLine();
                }
                handleLine(line, importer);
                line = next;
            }
            importer.end();
            return !cancelled;
        } catch (IOException e) {
            return false;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    private void handleLine(String line, VcardImporter importer) {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            return;
        }
        String[] head = line.substring(0, colon).split(";");
        String value = line.substring(colon + 1);
        String name = head[0].toUpperCase();
        if (name.equals("BEGIN")) {
            importer.startEntry();
            return;
        } else if (name.equals("END")) {
            importer.endEntry();
            return;
        }
        VCardProperty property = new VCardProperty();
        property.name = name;
        boolean quotedPrintable = false;
        String charset = defaultCharset;
        Collection<String> types = new ArrayList<String>();
        for (int i = 1; i < head.length; i++) {
            String param = head[i];
            int eq = param.indexOf('=');
            String key = eq < 0 ? "TYPE" : param.substring(0, eq).toUpperCase();
            String paramValue = eq < 0 ? param : param.substring(eq + 1);
            if (key.equals("ENCODING")) {
                quotedPrintable = paramValue.equalsIgnoreCase("QUOTED-PRINTABLE");
            } else if (key.equals("CHARSET")) {
                charset = paramValue;
            } else if (key.equals("TYPE")) {
                for (String type : paramValue.split(",")) {
                    types.add(type);
                }
            }
        }
        if (!types.isEmpty()) {
            property.params.put("TYPE", types);
        }
        for (String part : value.split(";", -1)) {
            property.values.add(quotedPrintable ? decodeQuotedPrintable(part, charset) : part);
        }
        importer.addProperty(property);
    }

    private static String decodeQuotedPrintable(String text, String charset) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=' && i + 2 < text.length()) {
                try {
                    bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (RuntimeException e) {
                }
            }
            bytes.write(c);
        }
        return new String(bytes.toByteArray(), Charset.forName(charset));
    }
}
