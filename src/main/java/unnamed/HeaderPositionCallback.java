/*
 * Contract for binding a section's header view and locating that header by section.
 */
package unnamed;

import android.view.View;

public interface HeaderPositionCallback {
    public void bindHeader(View container, int section, int sectionHeaderPosition);
    public int getHeaderPosition(int section);
}
