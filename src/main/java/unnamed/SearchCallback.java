/*
 * Listener for the start of a search, each query string, and the end of the search.
 */
package unnamed;

public interface SearchCallback {
    public abstract void onSearchStart();
    public abstract void onSearchQuery(String query);
    public abstract void onSearchStop();
}
