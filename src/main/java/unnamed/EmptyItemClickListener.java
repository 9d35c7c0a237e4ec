/*
 * Item-click listener whose onItemClick body is empty, so tapping a list item triggers no action.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class EmptyItemClickListener implements AdapterView.OnItemClickListener {

	final SingleChatDetail detail;

	public EmptyItemClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
