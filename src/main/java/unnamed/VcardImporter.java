package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a VCardEntry from each BEGIN:VCARD ... END:VCARD of a reader and hands it to the handlers.
 */
public class VcardImporter {
    private final int vcardType;
    private final List<EntryHandler> handlers = new ArrayList<EntryHandler>();
    private VCardEntry current = null;

    public VcardImporter(int vcardType) {
        this.vcardType = vcardType;
    }

    public void addHandler(EntryHandler handler) {
        handlers.add(handler);
    }

    void start() {
        for (EntryHandler handler : handlers) {
            handler.start();
        }
    }

    void startEntry() {
        current = new VCardEntry(vcardType, "", "");
    }

    void addProperty(VCardProperty property) {
        if (current != null) {
            current.parseProperty(property);
        }
    }

    void endEntry() {
        if (current != null) {
            current.resolveDisplayNameIfEmpty();
            for (EntryHandler handler : handlers) {
                handler.addEntry(current);
            }
            current = null;
        }
    }

    void end() {
        for (EntryHandler handler : handlers) {
            handler.end();
        }
    }
}
