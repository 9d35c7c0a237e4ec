/*
 * Footer row for the Weibo friends list: it inflates a layout and exposes only its TextView's
 * text. The activity compares this text with the more-friends string to decide whether to advance
 * the page offset.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.kouxin.R;

public class InviteWeiboBuddyFooterView extends LinearLayout {
    private Context context;
    private TextView textView;

    public InviteWeiboBuddyFooterView(Context context) {
        super(context);
        init(context);
    }

    public InviteWeiboBuddyFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated with no parent and then added, so its own root layout parameters
        // are not applied.
        View layout = LayoutInflater.from(this.context).inflate(R.layout.buddy_invite_weibo_footerview, null);
        textView = (TextView) layout.findViewById(R.id.headerTextView);
        addView(layout);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
