/*
 * Stores the tapped smiley's Utils.emotionNames entry wrapped in brackets, so a name "smile"
 * becomes "[smile]", then closes the picker.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class SmileyItemClick implements AdapterView.OnItemClickListener {
	final SmileyPickerDialog dialog;

	SmileyItemClick(final SmileyPickerDialog d) {
		this.dialog = d;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.selectedSmiley = "[" + Utils.emotionNames[position] + "]";
		dialog.dismiss();
	}
}
