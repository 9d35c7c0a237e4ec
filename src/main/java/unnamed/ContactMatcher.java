/*
 * Callback that decides, for each contact entry with its SDK level and id, whether to accept it.
 */
package unnamed;

public interface ContactMatcher {
    boolean accept(VCardEntry entry, int sdkVersion, int id);
}
