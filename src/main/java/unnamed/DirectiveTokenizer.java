package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a digest challenge or response, such as realm="x",nonce="y",rspauth=z, into its
 * directives: each a LabeledNumber of the directive's name and its value.
 */
class DirectiveTokenizer {
    private final String text;
    private final List<LabeledNumber> directives = new ArrayList<LabeledNumber>();

    DirectiveTokenizer(byte[] header) {
        text = new String(header, StandardCharsets.UTF_8);
    }

    void tokenize() throws AuthProtocolException {
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                throw new AuthProtocolException("Directive without a value: " + text.substring(i));
            }
            String name = text.substring(i, eq).trim();
            String value;
            i = eq + 1;
            if (i < text.length() && text.charAt(i) == '"') {
                int close = text.indexOf('"', i + 1);
                if (close < 0) {
                    throw new AuthProtocolException("Unterminated value of " + name);
                }
                value = text.substring(i + 1, close);
                i = close + 1;
            } else {
                int comma = text.indexOf(',', i);
                int end = comma < 0 ? text.length() : comma;
                value = text.substring(i, end).trim();
                i = end;
            }
            directives.add(new LabeledNumber(name, value, directives.size()));
            while (i < text.length() && (text.charAt(i) == ',' || text.charAt(i) == ' ')) {
                i++;
            }
        }
    }

    Iterator getDirectives() {
        return directives.iterator();
    }
}
