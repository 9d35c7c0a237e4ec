/*
 * Dialog showing a grid of smileys. After it closes, selectedSmiley holds the bracketed name of
 * the tapped one, or stays empty if it was closed without a choice. count is read once per
 * instance from Utils.getEmotionCount and sets how many cells the adapter offers.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qihoo360.kouxin.R;

public class SmileyPickerDialog extends AlertDialog {
	private GridView grid = null;
	private SmileyAdapter adapter = null;
	public String selectedSmiley = "";
	public int count = Utils.getEmotionCount();
	private AdapterView.OnItemClickListener itemListener = new SmileyItemClick(this);
	private Context context = null;

	public SmileyPickerDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smiley_faces);

		grid = (GridView) findViewById(R.id.sf_gv);
		adapter = new SmileyAdapter(this, context);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(itemListener);
	}

}
