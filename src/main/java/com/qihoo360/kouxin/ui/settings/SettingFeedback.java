/*
 * Hosts the feedback form: onCreate inflates the layout, captures the shared client and the
 * suggestion field, and hands this activity to the submit button's listener. That listener reaches
 * the private input, recipient list and client only through the static accessors, each of which
 * takes the activity explicitly.
 */
package com.qihoo360.kouxin.ui.settings;

import android.os.Bundle;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.FeedbackSubmitListener;
import unnamed.SmackManager;

public class SettingFeedback extends ActivityBase {
    
	private EditText suggestionInput;
    /**
     * getRecipients returns this same array instance, so a caller that changes it changes the list
     * held here.
     */
    private final String[] recipients = {"100000@feedback.example", "100001@feedback.example", "100002@feedback.example", "100003@feedback.example", "100004@feedback.example", "100005@feedback.example", "100006@feedback.example", "100007@feedback.example", "100008@feedback.example", "100009@feedback.example"};
    private SmackManager service = null;

    public static EditText getSuggestionInput(SettingFeedback feedback) {
        return feedback.suggestionInput;
    }

    public static String[] getRecipients(SettingFeedback feedback) {
        return feedback.recipients;
    }

    public static SmackManager getService(SettingFeedback feedback) {
        return feedback.service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);

        // Read once at creation; if BgService.client is reassigned later, this field keeps the
        // earlier value.
        service = BgService.client;
        suggestionInput = (EditText)findViewById(R.id.input_suggestion);
        findViewById(R.id.btn_submit).setOnClickListener(new FeedbackSubmitListener(this));
    }
}
