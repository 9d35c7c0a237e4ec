/*
 * Receiver of parsed entries: start is called once, addEntry once per entry, then end.
 */
package unnamed;

public interface EntryHandler {
    void end();
    void addEntry(VCardEntry entry);
    void start();
}
