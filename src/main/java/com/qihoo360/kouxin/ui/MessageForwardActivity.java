package com.qihoo360.kouxin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import unnamed.AddByUsernameClickListener;
import unnamed.CloseActivityClickListener;
import unnamed.ContactProfile;
import unnamed.ForwardSendTask;
import unnamed.LetterSectionIndexer;
import unnamed.MessageForwardHandler;
import unnamed.PeopleSelectAdapter;
import unnamed.SendForwardClickListener;

/**
 * Forwards a message to several people: the contacts ticked in the list and numbers typed in. It
 * is sent by chat to buddies and by SMS to the others.
 */
public class MessageForwardActivity extends ActivityImagePoolBase implements AdapterView.OnItemClickListener {
    public List displayItems = new ArrayList();

    private ListView contactsList;
    private EditText messageInput;
    private View progressView;
    private LetterSectionIndexer sectionIndex;
    private final List<Integer> selectedPositions = new ArrayList<Integer>();
    private final Collection<String> selectedContacts = new LinkedHashSet<String>();
    private ForwardSendTask sendTask;
    private boolean shareDialogVisible = false;
    private PeopleSelectAdapter adapter;
    private final Handler handler = new MessageForwardHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_forward);
        messageInput = (EditText) findViewById(R.id.forward_message);
        messageInput.setText(getIntent().getStringExtra("com.qihoo360.gaoyaguo.extra.messagebody"));
        progressView = findViewById(R.id.forward_progress);
        contactsList = (ListView) findViewById(R.id.contacts_list);
        findViewById(R.id.btn_add_user_by_username).setOnClickListener(new AddByUsernameClickListener(this));
        findViewById(R.id.btn_choose_ok).setOnClickListener(new SendForwardClickListener(this));
        findViewById(R.id.btn_choose_cancel).setOnClickListener(new CloseActivityClickListener(this));

        displayItems.addAll(DataService.contacts);
        sectionIndex = new LetterSectionIndexer(this, 1);
        DataService.indexSections(displayItems, sectionIndex);
        adapter = new PeopleSelectAdapter(this, this);
        contactsList.setAdapter(adapter);
        contactsList.setOnItemClickListener(this);
        contactsList.setOnScrollListener(this);
        handler.sendEmptyMessage(1);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactProfile contact = (ContactProfile) displayItems.get(position);
        String number = contact.tag != null ? (String) contact.tag : contact.displayLabel;
        if (contactsList.isItemChecked(position)) {
            selectedPositions.add(position);
            selectedContacts.add(number);
        } else {
            selectedPositions.remove(Integer.valueOf(position));
            selectedContacts.remove(number);
        }
        adapter.notifyDataSetChanged();
    }

    /** A number typed in joins the list, ticked. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != R.id.dialog_add_by_username) {
            return super.onCreateDialog(id);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_addbuddy_by_username, null, false);
        final EditText numberEdit = (EditText) view.findViewById(R.id.addbuddy_phone);
        final EditText nameEdit = (EditText) view.findViewById(R.id.addbuddy_name);
        return new AlertDialog.Builder(this).setTitle("按号码添加").setView(view)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String number = numberEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(number)) {
                            return;
                        }
                        ContactProfile typed = new ContactProfile();
                        typed.name = TextUtils.isEmpty(nameEdit.getText()) ? number : nameEdit.getText().toString();
                        typed.displayLabel = "";
                        typed.tag = number;
                        typed.phones = new String[0];
                        // It has no pinyin, so it heads the "#" section; the ticked rows move down.
                        displayItems.add(0, typed);
                        DataService.indexSections(displayItems, sectionIndex);
                        contactsList.clearChoices();
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            selectedPositions.set(i, selectedPositions.get(i) + 1);
                            contactsList.setItemChecked(selectedPositions.get(i), true);
                        }
                        int position = 0;
                        contactsList.setItemChecked(position, true);
                        selectedPositions.add(position);
                        selectedContacts.add(number);
                        adapter.notifyDataSetChanged();
                        numberEdit.setText("");
                        nameEdit.setText("");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public static ListView getContactsList(MessageForwardActivity activity) {
        return activity.contactsList;
    }

    public static LetterSectionIndexer getSectionIndex(MessageForwardActivity activity) {
        return activity.sectionIndex;
    }

    public static List getSelectedPositions(MessageForwardActivity activity) {
        return activity.selectedPositions;
    }

    public static Collection getSelectedContacts(MessageForwardActivity activity) {
        return activity.selectedContacts;
    }

    public static EditText getMessageInput(MessageForwardActivity activity) {
        return activity.messageInput;
    }

    public static ForwardSendTask getSendTask(MessageForwardActivity activity) {
        return activity.sendTask;
    }

    public static ForwardSendTask setSendTask(MessageForwardActivity activity, ForwardSendTask task) {
        activity.sendTask = task;
        return task;
    }

    public static View getProgressView(MessageForwardActivity activity) {
        return activity.progressView;
    }

    public static void setShareDialogVisible(MessageForwardActivity activity, boolean visible) {
        activity.shareDialogVisible = visible;
    }
}
