package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.MessageForwardActivity;

public class BuddyViewHolder {
        View contactHeader;
        public CheckBox checkBox;
        TextView headerText;
        public TextView buddyName;
        public TextView buddyNameDesc;
        ImageView xmppIndicator;
        ImageView onOffLineIcon;
        /**
         * Carries the row's image view and the buddy's photo lookup data, which are handed to the
         * image loader thread.
         */
        LoadRequest photoHolder;
        
        BuddyViewHolder(MessageForwardActivity arg2) {
        	this.activity = arg2;
        }


		final MessageForwardActivity activity;
}
