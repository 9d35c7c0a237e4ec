/*
 * Shows a form for a new contact with a name field and a number field, and prefills the number
 * from a phone number passed in the launching intent. The save and cancel buttons each get a
 * listener object built around this activity. saveContactOf lets that outside code run the private
 * save and read its boolean result. The save packs the entered text into a VCardEntry and hands it
 * to ContactAccessor.
 */
package com.qihoo360.kouxin.addressbook.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import java.util.LinkedHashSet;

import unnamed.CancelContactListener;
import unnamed.ContactAccessor;
import unnamed.Phone;
import unnamed.SaveContactListener;
import unnamed.VCardEntry;

public class NewContactActivity extends ActivityBase {

    public Handler handler = new Handler();
    public EditText nameEditText = null;
    public EditText numberEditText = null;

    /**
     * Static entry point that runs the private saveContact on the given activity and passes back
     * its result unchanged.
     */
    public static boolean saveContactOf(NewContactActivity newContactActivity) {
        return newContactActivity.saveContact();
    }

    /**
     * Reads both fields at call time, so onCreate must have bound them first. The name is set even
     * when it is empty. A phone entry is attached only for a non-empty number, so a contact with
     * only a name is still passed on.
     */
    private boolean  saveContact() {
        String name = nameEditText.getEditableText().toString();
        String number = numberEditText.getEditableText().toString();

        VCardEntry vCardEntry = new VCardEntry();
        vCardEntry.setDisplayName(name);

        if (!TextUtils.isEmpty(number)) {
            Phone phone = new Phone();
            phone.setNumber(number);
            phone.setType(2);
            LinkedHashSet<Phone> workPhones = new LinkedHashSet<>();
            workPhones.add(phone);
            vCardEntry.setPhoneNumbers(workPhones);
        }

        return ContactAccessor.getInstance().addContact(getContentResolver(), vCardEntry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contact);

        nameEditText = (EditText) findViewById(R.id.et_name);
        numberEditText = (EditText) findViewById(R.id.et_number);

        // If this extra is missing or empty, the number field stays blank.
        String number = getIntent().getStringExtra("com.qihoo360.gaoyaguo.extra.phonenumber");
        if (!TextUtils.isEmpty(number)) {
            numberEditText.setText(number);
        }

        Button btnSave = (Button) findViewById(R.id.btn_ok);
        btnSave.setOnClickListener(new SaveContactListener(this));

        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new CancelContactListener(this));
    }
}
