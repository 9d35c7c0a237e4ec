/*
 * Converts between rows of the Android contacts provider and VCardEntry objects in both
 * directions. Reading starts from a Contacts cursor in forEachContact, countMatching, findContact
 * or findContactByName, then goes through loadDetails, which sends each Data row by MIME type to a
 * read method that adds to the entry's sets. Writing queues ContentProviderOperations in the
 * shared pendingOperations list: startBatch creates it, insertContact and updateContactUri append
 * to it, and getContentUri applies it and leaves it null. Once 400 or more operations are queued,
 * they are flushed automatically. insertContactNow is separate: it builds and applies its own
 * small batch at once.
 */
package com.qihoo360.kouxin.addressbook.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import unnamed.ProtocolUtils;
import unnamed.ContactAccessor;
import unnamed.ContactMatcher;
import unnamed.PostalAddress;
import unnamed.Organization;
import unnamed.VCardEntry;
import unnamed.VCardEmail;
import unnamed.ContactEvent;
import unnamed.InstantMessage;
import unnamed.Nickname;
import unnamed.VCardNote;
import unnamed.Phone;
import unnamed.PhotoData;
import unnamed.Sip;
import unnamed.Website;
import unnamed.Utils;

public class ContactAccessorSdk5 extends ContactAccessor {

    /**
     * True when Build.MODEL equals "GT-I9000", ignoring case. On that model insertContact puts
     * only the display name into the structured-name row, and findContact always falls back to the
     * display-name lookup in findContactByName.
     */
    private boolean isGalaxyS1 = false;
    /**
     * Reads the model once, so the flag stays fixed for the life of this accessor.
     */
    public ContactAccessorSdk5() {
    	String model = Build.MODEL;
    	this.isGalaxyS1 = model.equalsIgnoreCase("GT-I9000");
    }
    
    /**
     * Fills a StructuredPostal insert for addr. The link to the raw contact depends on androidId.
     * A positive id is written as a literal RAW_CONTACT_ID, which is what the update path does
     * with an existing raw contact. Zero or a negative id uses a back-reference to operation refId
     * in the same batch, which is what insertContact does by passing -1. sorceVCardType is only
     * passed through to addr.getFormattedAddress.
     */
    private void putAddressValues(int sorceVCardType, ContentProviderOperation.Builder builder, PostalAddress addr, long androidId, int refId) {

        if(androidId > 0) {
            builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, androidId);
        }
        else {
            // When the batch runs, the provider replaces this back-reference with the id returned
            // by operation refId. refId must therefore be the index of the raw-contact insert
            // queued earlier in the same batch.
            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, refId);
        }

        // The MIME type is what loadDetails later uses to send the row back to readAddress.
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addr.getType());

        // LABEL is written only for TYPE_CUSTOM. Every other type leaves it unset.
        if (addr.getType() == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
            builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, addr.getLabel());
        }

        // Merges street and extended address into the single STREET column. Street "1 Main St"
        // with extended "Apt 4" gives "1 Main St Apt 4". An empty street with "Apt 4" gives "Apt
        // 4". Both empty leaves null, so no street text is stored. Because of this merge,
        // readAddress returns the extended part inside the street string.
        String addrStr = null;
        if (TextUtils.isEmpty(addr.getStreet())) {
            if (!TextUtils.isEmpty(addr.getExtendedAddress())) {
                addrStr = addr.getExtendedAddress();
            }
        } else {
            addrStr = TextUtils.isEmpty(addr.getExtendedAddress()) ? addr.getStreet() : (addr.getStreet() + " " + addr.getExtendedAddress());
        }

        // Every part is written even when null, so missing parts are sent as explicit null values.
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, addr.getPoBox());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addrStr);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addr.getCity());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addr.getRegion());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addr.getPostalCode());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addr.getCountry());
        // The formatted string comes from PostalAddress for the given vCard type, not from the
        // merged street built above.
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, addr.getFormattedAddress(sorceVCardType));
        // The primary flag is copied as the entry holds it, with no check against other addresses.
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.IS_PRIMARY, addr.getIsPrimary());
    }

    /**
     * Builds a Phone from the current Data row, which loadDetails has already identified as a
     * phone row. Type and label are read from the generic DATA2 and DATA3 columns, which hold the
     * phone type and custom label for this MIME type. The row's _ID is kept as the data id.
     */
    private void readPhone(Cursor c, VCardEntry contact) {

        Phone phoneNumber = new Phone();

        // Every column looked up here is in the projection built by loadDetails, so each index
        // points at a real column.
        final int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        final int typeIndex = c.getColumnIndex(ContactsContract.Data.DATA2);
        final int primaryIndex = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
        final int labelIndex = c.getColumnIndex(ContactsContract.Data.DATA3);

        long id = c.getLong(idIndex);
        String number = c.getString(numberIndex);
        int type = c.getInt(typeIndex);
        int isPrimary = c.getInt(primaryIndex);
        String label = c.getString(labelIndex);

        phoneNumber.setDataId(id);
        phoneNumber.setNumber(number);
        phoneNumber.setType(type);
        phoneNumber.setIsPrimary(isPrimary);
        phoneNumber.setLabel(label);

        // The set is created on first use, so an entry with no phone rows keeps a null set, which
        // callers test with ProtocolUtils.isEmptySet. A LinkedHashSet keeps cursor order and drops
        // a number equal to an earlier one, as decided by Phone.equals.
        LinkedHashSet<Phone> set = contact.getPhoneNumbers();
        if (set == null) {
            set = new LinkedHashSet<Phone>();
            set.add(phoneNumber);
            contact.setPhoneNumbers(set);
        } else {
            set.add(phoneNumber);
        }
    }

    /**
     * Returns true only when all ten name fields, including display name, phonetic parts and sort
     * string, are null or empty. insertContact then writes no StructuredName row at all. A contact
     * whose only name data is its sort string is not blank, and insertContact stores that string
     * as the phonetic given name.
     */
    private boolean isBlank(VCardEntry contact) {
        return TextUtils.isEmpty(contact.getFirstName()) &&
                TextUtils.isEmpty(contact.getLastName()) &&
                TextUtils.isEmpty(contact.getMiddleName()) &&
                TextUtils.isEmpty(contact.getPrefix()) &&
                TextUtils.isEmpty(contact.getSuffix()) &&
                TextUtils.isEmpty(contact.getDisplayName()) &&
                TextUtils.isEmpty(contact.getPhoneticLastName()) &&
                TextUtils.isEmpty(contact.getPhoneticMiddleName()) &&
                TextUtils.isEmpty(contact.getPhoneticFirstName()) &&
                TextUtils.isEmpty(contact.getSortString());
    }

    /**
     * Copies the StructuredName columns of the current row into the entry. The display name is not
     * read here, because the caller sets it from the Contacts cursor. phonolastNameIndex points at
     * PHONETIC_GIVEN_NAME and phonoFirstNameIndex at PHONETIC_FAMILY_NAME. The setters below pair
     * them so that the family name becomes the phonetic last name and the given name becomes the
     * phonetic first name.
     */
    private void readName(Cursor c, VCardEntry contact) {

        final int lastNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        final int firstNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        final int middleNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
        final int prefixIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX);
        final int suffixIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
        final int phonolastNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
        final int phonoFirstNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
        final int phonoMiddleNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);

        // A contact with several name rows, for example one per raw contact, keeps the values of
        // the last row read, because each call overwrites the fields.
        contact.setLastName(c.getString(lastNameIndex));
        contact.setFirstName(c.getString(firstNameIndex));
        contact.setMiddleName(c.getString(middleNameIndex));
        contact.setPrefix(c.getString(prefixIndex));
        contact.setSuffix(c.getString(suffixIndex));
        contact.setPhoneticLastName(c.getString(phonoFirstNameIndex));
        contact.setPhoneticFirstName(c.getString(phonolastNameIndex));
        contact.setPhoneticMiddleName(c.getString(phonoMiddleNameIndex));
    }

    /**
     * Fills contact with every Data row of one aggregate contact. The query filters
     * Data.CONTACT_ID by contact.getDataId(), so the caller must store the aggregate contact id in
     * dataId first, as forEachContact and findContact do. Rows of MIME types without a branch
     * below, such as group membership, are skipped. Photo rows reach readPhoto, which keeps
     * nothing.
     */
    private void loadDetails(ContentResolver cr, VCardEntry contact) {

        Cursor c;

        // The projection covers every column the read methods look up. The generic DATA1 to DATA15
        // columns hold the kind-specific fields, while IS_PRIMARY and _ID are shared by all kinds.
        // The Phone-qualified constants name the same Data columns that every kind uses.
        String[] columns = new String[] {
                ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.DATA_VERSION,

                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.DATA2,
                ContactsContract.CommonDataKinds.Phone.DATA3,
                ContactsContract.CommonDataKinds.Phone.DATA4,
                ContactsContract.CommonDataKinds.Phone.DATA5,
                ContactsContract.CommonDataKinds.Phone.DATA6,
                ContactsContract.CommonDataKinds.Phone.DATA7,
                ContactsContract.CommonDataKinds.Phone.DATA8,
                ContactsContract.CommonDataKinds.Phone.DATA9,
                ContactsContract.CommonDataKinds.Phone.DATA10,
                ContactsContract.CommonDataKinds.Phone.DATA11,
                ContactsContract.CommonDataKinds.Phone.DATA12,
                ContactsContract.CommonDataKinds.Phone.DATA13,
                ContactsContract.CommonDataKinds.Phone.DATA14,
                ContactsContract.CommonDataKinds.Phone.DATA15,

                ContactsContract.CommonDataKinds.Phone.SYNC1,
                ContactsContract.CommonDataKinds.Phone.SYNC2,
                ContactsContract.CommonDataKinds.Phone.SYNC3,
                ContactsContract.CommonDataKinds.Phone.SYNC4,
        };

        // Filtering on CONTACT_ID rather than RAW_CONTACT_ID returns the rows of every raw contact
        // joined into this contact, so one entry can gather data from several accounts.
        String where = ContactsContract.Data.CONTACT_ID + "=?";
        String[] params = new String[] { String.valueOf(contact.getDataId()) };

        c = cr.query(ContactsContract.Data.CONTENT_URI,
                columns, where, params, null);

        // A null cursor leaves the entry with only the fields the caller already set.
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    // "mimetype" is the column that Data.MIMETYPE names. Its value picks the read
                    // method below.
                    String type = c.getString(c.getColumnIndex("mimetype"));

					/* Phone Numbers */
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readPhone(c, contact);
                    }
					/* Names */
                    else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readName(c, contact);
                    }
					/* E-mails */
                    else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readEmail(c, contact);
                    }
					/* Postal Addresses */
                    else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readAddress(c, contact);
                    }
					/* Company */
                    else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readOrganization(c, contact);
                    }

					/* Websites */
                    else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readWebsite(c, contact);
                    }

					/* IMs */
                    else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readIm(c, contact);
                    }

					/* Events */
                    else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readEvent(c, contact);
                    }

					/* Note */
                    else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readNote(c, contact);
                    }

					/* Photo */
                    else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readPhoto(c, contact);
                    }

					/* Nicknames */
                    else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readNickname(c, contact);
                    }

					/* Sips */
                    else if (ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(type)) {
                        this.readSip(c, contact);
                    }
                }
            } catch (Exception ex) {
                // Any exception stops reading the remaining rows. The entry keeps what was read
                // before the failure, and the finally block still closes the cursor.
                ex.printStackTrace();
            }
            finally {
                c.close();
            }
        }
    }

    /**
     * Same pattern as readPhone. Email.DATA holds the address, DATA2 and DATA3 hold the type and
     * custom label, and the email set is created on first use with duplicates merged by equals.
     */
    private void readEmail(Cursor c, VCardEntry contact) {

        VCardEmail email = new VCardEmail();

        final int emailIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        final int typeIndex = c.getColumnIndex(ContactsContract.Data.DATA2);
        final int primaryIndex = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
        final int labelIndex = c.getColumnIndex(ContactsContract.Data.DATA3);

        // The local named number holds the email address. It is only reused from the phone
        // reader's layout.
        long id = c.getLong(idIndex);
        String number = c.getString(emailIndex);
        int type = c.getInt(typeIndex);
        int isPrimary = c.getInt(primaryIndex);
        String label = c.getString(labelIndex);

        email.setDataId(id);
        email.setAddress(number);
        email.setType(type);
        email.setIsPrimary(isPrimary);
        email.setLabel(label);

        LinkedHashSet<VCardEmail> set = contact.getEmails();
        if (set == null) {
            set = new LinkedHashSet<VCardEmail>();
            set.add(email);
            contact.setEmails(set);
        } else {
            set.add(email);
        }
    }

    /**
     * SIP_ADDRESS is the address column. DATA2 and DATA3 are the same generic type and label slots
     * that insertContact writes by literal name for SIP rows, so rows written there read back into
     * the same fields.
     */
    private void readSip(Cursor c, VCardEntry contact) {

        Sip sipAddress = new Sip();

        final int sipIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS);
        final int typeIndex = c.getColumnIndex(ContactsContract.Data.DATA2);
        final int primaryIndex = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
        final int labelIndex = c.getColumnIndex(ContactsContract.Data.DATA3);

        long id = c.getLong(idIndex);
        String number = c.getString(sipIndex);
        int type = c.getInt(typeIndex);
        int isPrimary = c.getInt(primaryIndex);
        String label = c.getString(labelIndex);

        sipAddress.setDataId(id);
        sipAddress.setAddress(number);
        sipAddress.setType(type);
        sipAddress.setIsPrimary(isPrimary);
        sipAddress.setLabel(label);

        LinkedHashSet<Sip> set = contact.getSips();
        if (set == null) {
            set = new LinkedHashSet<Sip>();
            set.add(sipAddress);
            contact.setSips(set);
        } else {
            set.add(sipAddress);
        }
    }

    /**
     * Reads country, region, city, street, postcode, PO box and neighborhood, plus type and row
     * id. Label, primary flag and formatted address are not read, so an address loaded from the
     * provider carries only these fields.
     */
    private void readAddress(Cursor c, VCardEntry contact) {

        PostalAddress addr = new PostalAddress();

        final int countryIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
        final int regionIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
        final int cityIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
        final int streetIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
        final int postalCodeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
        final int typeIndex = c.getColumnIndex(ContactsContract.Data.DATA2);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
        final int cityblockIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
        final int neighborhoodIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);

        // Every StructuredPostal column used here is among DATA1 to DATA15 in the loadDetails
        // projection, so each lookup finds a column.
        addr.setDataId(c.getLong(idIndex));
        addr.setCountry(c.getString(countryIndex));
        addr.setRegion(c.getString(regionIndex));
        addr.setCity(c.getString(cityIndex));
        addr.setStreet(c.getString(streetIndex));
        addr.setPostalCode(c.getString(postalCodeIndex));
        addr.setType(c.getInt(typeIndex));
        addr.setPoBox(c.getString(cityblockIndex));
        addr.setNeighborhood(c.getString(neighborhoodIndex));

        LinkedHashSet<PostalAddress> set = contact.getAddresses();
        if (set == null) {
            set = new LinkedHashSet<PostalAddress>();
            set.add(addr);
            contact.setAddresses(set);
        } else {
            set.add(addr);
        }
    }

    /**
     * Reads company, title, type, primary flag and custom label. Each organization row becomes its
     * own Organization, so one entry can hold several.
     */
    private void readOrganization(Cursor c, VCardEntry contact) {

        Organization org = new Organization();

        final int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
        final int titleIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
        final int typeIndex = c.getColumnIndex(ContactsContract.Data.DATA2);
        final int primaryIndex = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
        final int labelIndex = c.getColumnIndex(ContactsContract.Data.DATA3);

        long id = c.getLong(idIndex);
        String name = c.getString(nameIndex);
        String title = c.getString(titleIndex);
        int type = c.getInt(typeIndex);
        int isPrimary = c.getInt(primaryIndex);
        String label = c.getString(labelIndex);

        org.setDataId(id);
        org.setCompany(name);
        org.setTitle(title);
        org.setType(type);
        org.setIsPrimary(isPrimary);
        org.setLabel(label);

        // Organizations equal by Organization.equals merge into one entry in the set.
        LinkedHashSet<Organization> set = contact.getCompanies();
        if (set == null) {
            set = new LinkedHashSet<Organization>();
            set.add(org);
            contact.setCompanies(set);
        } else {
            set.add(org);
        }
    }

    /**
     * Reads only the URL, type and row id. A custom label stored in the row is not copied, so a
     * custom-typed website reads back without its label.
     */
    private void readWebsite(Cursor c, VCardEntry contact) {

        Website site = new Website();

        final int urlIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA);
        final int typeIndex = c.getColumnIndex(ContactsContract.Data.DATA2);

        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);

        site.setDataId(c.getLong(idIndex));
        site.setUrl(c.getString(urlIndex));
        site.setType(c.getInt(typeIndex));

        LinkedHashSet<Website> set = contact.getWebsites();
        if (set == null) {
            set = new LinkedHashSet<Website>();
            set.add(site);
            contact.setWebsites(set);
        } else {
            set.add(site);
        }
    }

    /**
     * Reads address, type, label, protocol and custom protocol. PROTOCOL is read as a string, the
     * same form insertContact and updateContactUri compare with "-1" to decide whether to write
     * CUSTOM_PROTOCOL.
     */
    private void readIm(Cursor c, VCardEntry contact) {

        InstantMessage ims = new InstantMessage();

        final int addrIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA1);
        final int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE);
        final int labelIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL);

        final int protocolIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL);
        final int customProtocolIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL);

        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);

        ims.setDataId(c.getLong(idIndex));
        ims.setAddress(c.getString(addrIndex));
        ims.setType(c.getInt(typeIndex));
        ims.setLabel(c.getString(labelIndex));
        ims.setProtocol(c.getString(protocolIndex));
        ims.setCustomProtocol(c.getString(customProtocolIndex));

        LinkedHashSet<InstantMessage> set = contact.getIms();
        if (set == null) {
            set = new LinkedHashSet<InstantMessage>();
            set.add(ims);
            contact.setIms(set);
        } else {
            set.add(ims);
        }
    }

    /**
     * The event date is kept as the raw START_DATE string with no parsing, so whatever date format
     * the provider holds passes through unchanged.
     */
    private void readEvent(Cursor c, VCardEntry contact) {

        ContactEvent ev = new ContactEvent();

        final int dataIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA1);
        final int labelIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL);
        final int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);

        ev.setDataId(c.getLong(idIndex));
        ev.setStartDate(c.getString(dataIndex));
        ev.setLabel(c.getString(labelIndex));
        ev.setType(c.getInt(typeIndex));

        LinkedHashSet<ContactEvent> set = contact.getEvents();
        if (set == null) {
            set = new LinkedHashSet<ContactEvent>();
            set.add(ev);
            contact.setEvents(set);
        } else {
            set.add(ev);
        }
    }

    /**
     * Reads the nickname text, label and type. Nicknames equal by Nickname.equals merge into one
     * set entry.
     */
    private void readNickname(Cursor c, VCardEntry contact) {

        Nickname nick = new Nickname();

        final int dataIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA1);
        final int labelIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.LABEL);
        final int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.TYPE);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);

        nick.setDataId(c.getLong(idIndex));
        nick.setName(c.getString(dataIndex));
        nick.setLabel(c.getString(labelIndex));
        nick.setType(c.getInt(typeIndex));

        LinkedHashSet<Nickname> set = contact.getNicknames();
        if (set == null) {
            set = new LinkedHashSet<Nickname>();
            set.add(nick);
            contact.setNicknames(set);
        } else {
            set.add(nick);
        }
    }

    /**
     * Reads only the note text and row id. Several note rows become several VCardNote entries.
     */
    private void readNote(Cursor c, VCardEntry contact) {

        VCardNote note = new VCardNote();

        final int dataIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Note.DATA1);
        final int idIndex = c.getColumnIndex(ContactsContract.Data._ID);

        note.setDataId(c.getLong(idIndex));
        note.setNote(c.getString(dataIndex));

        LinkedHashSet<VCardNote> set = contact.getNotes();
        if (set == null) {
            set = new LinkedHashSet<VCardNote>();
            set.add(note);
            contact.setNotes(set);
        } else {
            set.add(note);
        }
    }

    // Photos are not read back from the provider
    private void readPhoto(Cursor c, VCardEntry contact) {
        // Returning at once means entries filled by loadDetails never carry photos.
        // updateContactUri therefore finds every local photo missing from such an entry and queues
        // it for insertion.
        return;
    }

    
    /**
     * Counts aggregate contacts by querying only their ids. When the table is empty, moveToFirst
     * returns false and the count stays 0.
     */
    @Override
    public int getContactCount(ContentResolver cr) {
	    int count = 0;
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {
				ContactsContract.Contacts._ID
			}, null, null, null);
	
	    try {
			if(cur.moveToFirst()) {
				count = cur.getCount();
			}
	    }
	    finally {
		    // Closing in finally releases the cursor even when moveToFirst or getCount throws.
		    cur.close();
	    }
	    
	    return count;
    }

    /**
     * Walks the contacts whose _ID is above seq, sorted by display name, builds a VCardEntry for
     * each through loadDetails and passes it to matcher. The matcher gets the one-based position
     * and the total row count. Returning false stops the walk. The result is the number of rows
     * visited, including the one whose callback stopped it: with five rows and a matcher that
     * refuses the third, the result is 3.
     */
    @Override
    public int forEachContact(ContentResolver cr, long seq, ContactMatcher matcher) {

		// Scans the contacts after the given id
        int count = 0;
		// seq is put into the selection as a number. Passing the value from getContactsVersion
		// returns no rows until newer contacts exist, because that value is the largest _ID. Rows
		// still come in name order, not id order.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.PHOTO_ID,
				}, ContactsContract.Contacts._ID + ">" + seq, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED asc");

        if (cur != null) {
	        // The total is taken once before the loop, so every callback sees the same max.
	        int max = cur.getCount();
            // Indices 0 and 1 follow the projection order, _ID then DISPLAY_NAME. PHOTO_ID is
            // fetched but never read.
            int idIndex = 0;
            int nameIndex = 1;
            while (cur.moveToNext() ) {
				// count is increased before the try, so a contact whose loading throws is still
				// counted and the loop moves on to the next row.
				count++;
                try {
					// Builds the Vcard entry
	                VCardEntry ve = new VCardEntry();
	                // The Contacts _ID goes into dataId because loadDetails filters Data rows by
	                // CONTACT_ID using that field.
	                ve.setDataId(cur.getLong(idIndex));
	                ve.setDisplayName(cur.getString(nameIndex));
	
					// Loads the details
					this.loadDetails(cr, ve);

                    // With a null matcher every contact is loaded and the method returns the full
                    // row count.
                    if(matcher != null) {
						// Calls the callback method
						if(!matcher.accept(ve, count, max)) {
							break;
						}
                    }
                }
                catch(Exception ex) {
	                ex.printStackTrace();
                }
            }
            cur.close();
        }
        return count;
    }

    /**
     * Runs the same walk as forEachContact over every contact, with no lower id bound. The result
     * counts the rows visited until the matcher returns false, not the rows the matcher accepted.
     */
    @Override
    public int countMatching(ContentResolver cr, ContactMatcher matcher) {

        // Scans all contacts
        int count = 0;
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_ID,
        }, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED asc");

        if (cur != null) {
            // As in forEachContact, max is the full row count fixed before iterating, and it is
            // reported to the matcher as the total.
            int max = cur.getCount();
            int idIndex = 0;
            int nameIndex = 1;
            while (cur.moveToNext() ) {
                count++;
                try {
                    // Builds the Vcard entry
                    VCardEntry ve = new VCardEntry();
                    ve.setDataId(cur.getLong(idIndex));
                    ve.setDisplayName(cur.getString(nameIndex));

                    // Loads the details
                    this.loadDetails(cr, ve);

                    if(matcher != null) {
                        // Calls the callback method
                        if(!matcher.accept(ve, count, max)) {
                            break;
                        }
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            cur.close();
        }
        return count;
    }


    /**
     * Queues the operations that create one raw contact and all its data rows, without applying
     * them. The first operation inserts the raw contact. Every later row links to it through a
     * back-reference to refId, its index in pendingOperations. startBatch must have been called
     * first, because the list is otherwise null and size() throws. The method always returns null.
     */
    @Override
    public Uri insertContact(ContentResolver cr, VCardEntry contact) {

        // Example: with 12 operations already queued, the raw contact becomes operation 12, and
        // every data row of this contact back-references 12. When the batch is applied, the
        // provider swaps in the new raw contact id.
        int refId = pendingOperations.size();
        
        ContentProviderOperation.Builder builder = ContentProviderOperation
            .newInsert(ContactsContract.RawContacts.CONTENT_URI);

        String systemGroupId = null;
        
		// Both account name and account type must be present to bind the raw contact to an
		// account. If either is missing, both are stored as null, which makes a device-local raw
		// contact. Aggregation is disabled in both branches, so the provider does not merge the
		// new raw contact into an existing contact on its own.
		if(TextUtils.isEmpty(contact.getAccountName()) || TextUtils.isEmpty(contact.getAccountType())) {
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
	        builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		}
		else {
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, contact.getAccountName());
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, contact.getAccountType());
	        builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

			// Gets the system contact group
			if("com.google".equals(contact.getAccountType())) {
                // Only accounts of type "com.google" get this lookup. It finds the group titled
                // "System Group: My Contacts" and keeps its SOURCE_ID, because the membership row
                // added near the end names the group by source id rather than by local row id.
                String systemGroupCond = ContactsContract.Groups.TITLE + "=?";
                String[] contentArgs = new String[] {
	                "System Group: My Contacts"
                };
                Cursor cs = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] { 
	                ContactsContract.Groups.SOURCE_ID
                }, systemGroupCond, contentArgs, null);
                try {
	                // If several groups share the title, the first row wins. If none is found,
	                // systemGroupId stays null and no membership row is written.
	                if(cs != null && cs.moveToFirst()) {
						systemGroupId = cs.getString(0);
	                }
                }
                finally {
	                if(cs != null) {
		                cs.close();
	                }
                }
			}
		}

        // The raw contact is queued before any data row, so index refId really is the raw-contact
        // insert.
        pendingOperations.add(builder.build());
        
        // Inserts name
        if(!this.isBlank(contact)) {
            // The StructuredName row is built only when isBlank found some name data, and it links
            // to the raw contact by back-reference.
            builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, refId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            // On the "GT-I9000" model the name parts and phonetic fields are left out entirely, so
            // the row carries at most the display name written below.
            if(!this.isGalaxyS1) {
                if (!TextUtils.isEmpty(contact.getFirstName())) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFirstName());
                }
    
                if (!TextUtils.isEmpty(contact.getLastName())) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLastName());
                }
    
                if (!TextUtils.isEmpty(contact.getMiddleName())) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contact.getMiddleName());
                }
    
                if (!TextUtils.isEmpty(contact.getPrefix())) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, contact.getPrefix());
                }
    
                if (!TextUtils.isEmpty(contact.getSuffix())) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, contact.getSuffix());
                }
    
                // Phonetic parts take priority over the sort string. The sort string is stored as
                // PHONETIC_GIVEN_NAME only when all three phonetic fields are empty. Example:
                // phonetic first name "an" with sort string "ann" writes only "an".
                if (!TextUtils.isEmpty(contact.getPhoneticFirstName()) || !TextUtils.isEmpty(contact.getPhoneticLastName()) || !TextUtils.isEmpty(contact.getPhoneticMiddleName())) {
                    if (!TextUtils.isEmpty(contact.getPhoneticFirstName())) {
                        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, contact.getPhoneticFirstName());
                    }
    
                    if (!TextUtils.isEmpty(contact.getPhoneticLastName())) {
                        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, contact.getPhoneticLastName());
                    }
    
                    if (!TextUtils.isEmpty(contact.getPhoneticMiddleName())) {
                        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, contact.getPhoneticMiddleName());
                    }
                }
                else if(!TextUtils.isEmpty(contact.getSortString())) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, contact.getSortString());
                }
            }
            
            // The display name is written on every model when present, so the "GT-I9000" path
            // still keeps a name.
            if(!TextUtils.isEmpty(contact.getDisplayName())) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName());
            }

            pendingOperations.add(builder.build());
        }

        // Inserts nicknames
        if(!ProtocolUtils.isEmptySet(contact.getNicknames())) {
            // Each kind below is copied to an array and looped over. A kind whose set is null or
            // empty adds no operations.
            Nickname[] nicknames = (Nickname[]) contact.getNicknames().toArray(new Nickname[0]);
            for(Nickname nick : nicknames) {
                // Nicknames with an empty name are dropped, so no empty nickname rows are created.
                if(!TextUtils.isEmpty(nick.getName())) {
                    builder =
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, refId);
                    builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

                    // default type is "DEFAULT"
                    builder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, 1);

                    builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nick.getName());
                    pendingOperations.add(builder.build());
                }
            }
        }

        // Inserts phone numbers
        if(!ProtocolUtils.isEmptySet(contact.getPhoneNumbers())) {

            Phone[] phoneNumbers = (Phone[]) contact.getPhoneNumbers().toArray(new Phone[0]);
            for(Phone num : phoneNumbers) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, num.getType());
                
                // A label is sent only for TYPE_CUSTOM and only when it is non-empty. An empty
                // number is left out rather than written as an empty string, so the row may hold
                // only type and primary flag.
                if (num.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM &&
                		!TextUtils.isEmpty(num.getLabel())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, num.getLabel());
                }
                
                if(!TextUtils.isEmpty(num.getNumber())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num.getNumber());
                }
                
                // The primary flag is copied as the entry holds it. Nothing here keeps only one
                // phone primary.
                builder.withValue(ContactsContract.Data.IS_PRIMARY, num.getIsPrimary());
                
                pendingOperations.add(builder.build());
            }
        }

        // Inserts companies
        if(!ProtocolUtils.isEmptySet(contact.getCompanies())) {

            Organization[] orgs = (Organization[]) contact.getCompanies().toArray(new Organization[0]);

            for(Organization org : orgs) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

                builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, org.getType());
                
                // Company and title are left out when empty. An organization with neither still
                // produces a row that holds only its type and primary flag.
                if (!TextUtils.isEmpty(org.getCompany())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, org.getCompany());
                }

                if (!TextUtils.isEmpty(org.getTitle())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, org.getTitle());
                }

                builder.withValue(ContactsContract.Data.IS_PRIMARY, org.getIsPrimary());
                
                pendingOperations.add(builder.build());
            }
        }

        // Inserts emails
        if(!ProtocolUtils.isEmptySet(contact.getEmails())) {

            VCardEmail[] emails = (VCardEmail[]) contact.getEmails().toArray(new VCardEmail[0]);

            for(VCardEmail email : emails) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getType());
                
                // Unlike the phone rows, the email label is written for TYPE_CUSTOM even when it
                // is empty or null.
                if (email.getType() == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.getLabel());
                }

                builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getAddress());
                
                builder.withValue(ContactsContract.Data.IS_PRIMARY, email.getIsPrimary());
                
                pendingOperations.add(builder.build());
            }
        }

        // Inserts addresses
        if(!ProtocolUtils.isEmptySet(contact.getAddresses())) {

            PostalAddress[] addresses = (PostalAddress[]) contact.getAddresses().toArray(new PostalAddress[0]);
            // The entry's vCard type is read once and reused for the formatted string of every
            // address.
            int sorceVCardType = contact.getVcardType();
            for(PostalAddress addr : addresses) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // Passing -1 makes putAddressValues take the back-reference branch and link the
                // address to refId.
                this.putAddressValues(sorceVCardType, builder, addr, -1, refId);
                pendingOperations.add(builder.build());
            }
        }

        // Inserts Ims
        if(!ProtocolUtils.isEmptySet(contact.getIms())) {

            InstantMessage[] ims = (InstantMessage[]) contact.getIms().toArray(new InstantMessage[0]);

            for(InstantMessage im : ims) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, im.getType());

                if (im.getType() == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM) {
                    builder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, im.getLabel());
                }
                
                // PROTOCOL is written as the string the entry holds. The provider stores it in the
                // protocol column of this row.
                builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getProtocol());

                // -1 is the value of Im.PROTOCOL_CUSTOM. Only then is the custom protocol name
                // written.
                if ("-1".equals(im.getProtocol())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getCustomProtocol());
                }

                builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getAddress());
                
                builder.withValue(ContactsContract.Data.IS_PRIMARY, im.getIsPrimary());
                
                pendingOperations.add(builder.build());
            }
        }

        // Inserts notes
        if(!ProtocolUtils.isEmptySet(contact.getNotes())) {

            VCardNote[] notes = (VCardNote[]) contact.getNotes().toArray(new VCardNote[0]);

            for(VCardNote note : notes) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note.getNote());
                
                pendingOperations.add(builder.build());
            }
        }

        // Inserts photos
        if(!ProtocolUtils.isEmptyList(contact.getPhotos())) {
            // Photos are kept in a list, so isEmptyList is used here. Each PhotoData becomes its
            // own Photo row with the bytes from getData and its own primary flag.
            PhotoData[] list = (PhotoData[]) contact.getPhotos().toArray(new PhotoData[0]);
            for(PhotoData photo : list) {
		        builder =
		            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		        builder.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, refId);
		        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

		        builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.getData());
		        builder.withValue(ContactsContract.Data.IS_PRIMARY, photo.getIsPrimary());
		        
		        pendingOperations.add(builder.build());
            }
        }

        // Inserts websites
        if(!ProtocolUtils.isEmptySet(contact.getWebsites())) {

            Website[] sites = (Website[]) contact.getWebsites().toArray(new Website[0]);

            for(Website site : sites) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // Email.RAW_CONTACT_ID names the same Data column as every other kind's
                // RAW_CONTACT_ID, so website rows link to refId like the rest.
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Website.URL, site.getUrl());
                builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, site.getType());
                
                if (site.getType() == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
                    builder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, site.getLabel());
                }
                
                pendingOperations.add(builder.build());
            }
        }

        // Inserts events
        if(!ProtocolUtils.isEmptySet(contact.getEvents())) {

            ContactEvent[] events = (ContactEvent[]) contact.getEvents().toArray(new ContactEvent[0]);

            for(ContactEvent ev : events) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // As with websites, the Email-qualified RAW_CONTACT_ID is the shared raw contact
                // column. The event date string goes into START_DATE as given.
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, ev.getStartDate());
                builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ev.getType());
                
                if(ev.getType() == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) {
                    builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, ev.getLabel());
                }

                pendingOperations.add(builder.build());
            }
        }

        // Inserts sips
        if(!ProtocolUtils.isEmptySet(contact.getSips())) {
            Sip[] sips = (Sip[]) contact.getSips().toArray(new Sip[0]);
            for(Sip sip : sips) {
                builder =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.SipAddress.RAW_CONTACT_ID, refId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
                
                // SIP rows use the generic column names: DATA1 is the address, DATA2 the type and
                // DATA3 the label. These are the same slots readSip reads through SIP_ADDRESS and
                // DATA2/DATA3.
                builder.withValue("DATA2", sip.getType());

                if (sip.getType() == ContactsContract.CommonDataKinds.SipAddress.TYPE_CUSTOM) {
                    builder.withValue("DATA3", sip.getLabel());
                }

                builder.withValue("DATA1", sip.getAddress());
                
                builder.withValue(ContactsContract.Data.IS_PRIMARY, sip.getIsPrimary());
                
                pendingOperations.add(builder.build());
            }
        }
        
        // Updates group
        if(!TextUtils.isEmpty(systemGroupId)) {
	        // Adds a GroupMembership row that puts the new raw contact into the group found
	        // earlier, named by GROUP_SOURCE_ID.
	        builder =
	            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	        builder.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, refId);
	        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
	        
	        builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID, systemGroupId);
	        
	        pendingOperations.add(builder.build());
        }
        
		// Flushes the batch once it gets large
		if(pendingOperations.size() >= 400) {
            // The check runs after all of this contact's operations are queued, so one contact is
            // never split across batches and its back-references stay inside one batch. Example:
            // 395 queued plus 9 for this contact gives 404, which is applied here, so a batch can
            // pass 400 by one contact's rows. getContentUri leaves the list null, so startBatch
            // must follow it.
            this.getContentUri(cr);
            this.startBatch(cr);
        }

        // The URI that the flush above may return is discarded. Callers read the new raw contact's
        // URI from getContentUri.
        return null;
    }

    /**
     * The queue shared by insertContact and updateContactUri. It is null until startBatch and
     * becomes null again after getContentUri applies it, so a write in either of those states
     * throws a NullPointerException.
     */
    ArrayList pendingOperations = null;

    /**
     * Merges localEntry into an existing contact by queueing inserts only for items that osEntry
     * lacks. Nothing is updated or deleted. Presence is decided by each set's contains, which
     * rests on the item classes' equals and hashCode. Each queued item is also added to osEntry,
     * so repeating the call with the same pair queues nothing new. The method returns null on both
     * branches.
     */
    @Override
    public Uri updateContactUri(ContentResolver cr, VCardEntry localEntry, VCardEntry osEntry) {

        Uri uri = null;
        
        // With no osEntry, or one whose contact id is 0, the local entry is queued as a new
        // contact instead.
        if(osEntry == null || osEntry.getContactId() == 0) {
            uri = this.insertContact(cr, localEntry);
        }
        else {
            // osEntry.getContactId() holds a raw contact id, because findContact and
            // findContactByName fill it from RAW_CONTACT_ID or RawContacts._ID. It is written as a
            // literal RAW_CONTACT_ID, with no back-reference, because that raw contact already
            // exists.
            final long contactId = osEntry.getContactId();
            final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);

            // Compares the differences

            // For nicknames
            if(!ProtocolUtils.isEmptySet(localEntry.getNicknames())) {
                Nickname[] nicknames = (Nickname[]) localEntry.getNicknames().toArray(new Nickname[0]);

                for(Nickname nick : nicknames) {

                    // A nickname is queued when osEntry has no nicknames at all or none equal to
                    // this one.
                    if(ProtocolUtils.isEmptySet(osEntry.getNicknames()) || !osEntry.getNicknames().contains(nick)) {

                        Utils.doNothing("ContactAccessorSdk5", "nickname not found; " + nick);

                        final ContentProviderOperation.Builder nickBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        // Unlike insertContact, this path does not filter out nicknames with an
                        // empty name.
                        nickBuilder.withValue(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, contactId);
                        nickBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

                        // default type is "DEFAULT"
                        nickBuilder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, 1);

                        nickBuilder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nick.getName());

                        pendingOperations.add(nickBuilder.build());
                        
                        if(osEntry.getNicknames() == null) {
                            osEntry.setNicknames(new LinkedHashSet<Nickname>());
                        }

                        // Recording the nickname in osEntry stops an equal nickname, or a later
                        // merge into the same osEntry, from queueing it again.
                        osEntry.getNicknames().add(nick);
                    }
                }
            }

            // For PhoneNumbers
            if(!ProtocolUtils.isEmptySet(localEntry.getPhoneNumbers())) {
                Phone[] numbers = (Phone[]) localEntry.getPhoneNumbers().toArray(new Phone[0]);

                for(Phone num : numbers) {

                    // Phones follow the nickname pattern. A number counts as present only if a
                    // Phone equal by equals is in osEntry's set, so a difference in type or label,
                    // as Phone.equals sees it, means a new row.
                    if(ProtocolUtils.isEmptySet(osEntry.getPhoneNumbers()) || !osEntry.getPhoneNumbers().contains(num)) {

                        Utils.doNothing("ContactAccessorSdk5", "phone not found; " + num);

                        final ContentProviderOperation.Builder phoneBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, contactId);
                        phoneBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        
                        phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, num.getType());
                        
                        // The label and number rules match insertContact: the label is sent only
                        // for custom types with text, and the number only when non-empty.
                        if (num.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM &&
                        		!TextUtils.isEmpty(num.getLabel())) {
                            phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, num.getLabel());
                        }

                        if(!TextUtils.isEmpty(num.getNumber())) {
                            phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num.getNumber());
                        }
                        
                        phoneBuilder.withValue(ContactsContract.Data.IS_PRIMARY, num.getIsPrimary());

                        pendingOperations.add(phoneBuilder.build());
                        
                        if(osEntry.getPhoneNumbers() == null) {
                            osEntry.setPhoneNumbers(new LinkedHashSet<Phone>());
                        }

                        osEntry.getPhoneNumbers().add(num);
                    }
                }
            }

            // For companies
            if(!ProtocolUtils.isEmptySet(localEntry.getCompanies())) {
                Organization[] orgs = (Organization[]) localEntry.getCompanies().toArray(new Organization[0]);

                for(Organization org : orgs) {

                    if(ProtocolUtils.isEmptySet(osEntry.getCompanies()) || !osEntry.getCompanies().contains(org)) {

                        Utils.doNothing("ContactAccessorSdk5", "company not found; " + org);

                        final ContentProviderOperation.Builder cBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        cBuilder.withValue(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, contactId);
                        cBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                        
                        cBuilder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, org.getType());
                        
                        // Here company and title are skipped only when null, so empty strings are
                        // written, whereas insertContact skips them when empty.
                        if (org.getCompany() != null) {
                            cBuilder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, org.getCompany());
                        }
                        
                        if (org.getTitle() != null) {
                            cBuilder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, org.getTitle());
                        }
                        
                        cBuilder.withValue(ContactsContract.Data.IS_PRIMARY, org.getIsPrimary());
                        
                        pendingOperations.add(cBuilder.build());
                        
                        if(osEntry.getCompanies() == null) {
                            osEntry.setCompanies(new LinkedHashSet<Organization>());
                        }

                        osEntry.getCompanies().add(org);
                    }
                }
            }

            // For Emails
            if(!ProtocolUtils.isEmptySet(localEntry.getEmails())) {
                VCardEmail[] emails = (VCardEmail[]) localEntry.getEmails().toArray(new VCardEmail[0]);

                for(VCardEmail email : emails) {

                    // An email counts as missing when osEntry has no emails or lacks an equal one.
                    // The label is then written for TYPE_CUSTOM even when empty, as in
                    // insertContact.
                    if(ProtocolUtils.isEmptySet(osEntry.getEmails()) || !osEntry.getEmails().contains(email)) {

                        Utils.doNothing("ContactAccessorSdk5", "email not found; " + email);

                        final ContentProviderOperation.Builder eBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        eBuilder.withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, contactId);
                        eBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        
                        eBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getType());
                        
                        if (email.getType() == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                            eBuilder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.getLabel());
                        }
                        
                        eBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getAddress());
                        
                        eBuilder.withValue(ContactsContract.Data.IS_PRIMARY, email.getIsPrimary());
                        
                        pendingOperations.add(eBuilder.build());
                        
                        if(osEntry.getEmails() == null) {
                            osEntry.setEmails(new LinkedHashSet<VCardEmail>());
                        }

                        osEntry.getEmails().add(email);
                    }
                }
            }

            // For addresses
            if(!ProtocolUtils.isEmptySet(localEntry.getAddresses())) {
                PostalAddress[] addresses = (PostalAddress[]) localEntry.getAddresses().toArray(new PostalAddress[0]);

                // The local entry's vCard type is read once and used for the formatted string of
                // every address queued below.
                int sorceVCardType = localEntry.getVcardType();

                for(PostalAddress addr : addresses) {

                    if(ProtocolUtils.isEmptySet(osEntry.getAddresses()) || !osEntry.getAddresses().contains(addr)) {

                        Utils.doNothing("ContactAccessorSdk5", "address not found; " + addr);

                        final ContentProviderOperation.Builder aBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // A positive contactId makes putAddressValues take the literal-id branch,
                        // so the back-reference index 0 passed here is never read.
                        this.putAddressValues(sorceVCardType, aBuilder, addr, contactId, 0);
                        pendingOperations.add(aBuilder.build());
                        
                        if(osEntry.getAddresses() == null) {
                            osEntry.setAddresses(new LinkedHashSet<PostalAddress>());
                        }

                        osEntry.getAddresses().add(addr);
                    }
                }
            }

            // For Ims
            if(!ProtocolUtils.isEmptySet(localEntry.getIms())) {
                InstantMessage[] ims = (InstantMessage[]) localEntry.getIms().toArray(new InstantMessage[0]);

                for(InstantMessage im : ims) {

                    // Instant messages follow the same presence check, and the custom protocol is
                    // written only when the protocol string is "-1".
                    if(ProtocolUtils.isEmptySet(osEntry.getIms()) || !osEntry.getIms().contains(im)) {

                        Utils.doNothing("ContactAccessorSdk5", "im not found; " + im);

                        final ContentProviderOperation.Builder iBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        iBuilder.withValue(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, contactId);
                        iBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);

                        iBuilder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, im.getType());

                        if (im.getType() == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM) {
                            iBuilder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, im.getLabel());
                        }

                        iBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getProtocol());
                        
                        if ("-1".equals(im.getProtocol())) {
                            iBuilder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getCustomProtocol());
                        }
                        
                        iBuilder.withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getAddress());

                        iBuilder.withValue(ContactsContract.Data.IS_PRIMARY, im.getIsPrimary());
                        
                        pendingOperations.add(iBuilder.build());
                        
                        if(osEntry.getIms() == null) {
                            osEntry.setIms(new LinkedHashSet<InstantMessage>());
                        }

                        osEntry.getIms().add(im);
                    }
                }
            }

            // For notes
            if(!ProtocolUtils.isEmptySet(localEntry.getNotes())) {
                VCardNote[] notes = (VCardNote[]) localEntry.getNotes().toArray(new VCardNote[0]);

                for(VCardNote note : notes) {

                    // Notes are compared whole, so an edited note counts as new and is added
                    // beside the old one rather than replacing it.
                    if(ProtocolUtils.isEmptySet(osEntry.getNotes()) || !osEntry.getNotes().contains(note)) {

                        Utils.doNothing("ContactAccessorSdk5", "note not found; " + note);

                        final ContentProviderOperation.Builder nBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        nBuilder.withValue(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, contactId);
                        nBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                        
                        nBuilder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note.getNote());
                        
                        pendingOperations.add(nBuilder.build());

                        if(osEntry.getNotes() == null) {
                            osEntry.setNotes(new LinkedHashSet<VCardNote>());
                        }

                        osEntry.getNotes().add(note);
                    }
                }
            }

            // For photo
            if(!ProtocolUtils.isEmptyList(localEntry.getPhotos())) {

	            PhotoData[] photos = (PhotoData[]) localEntry.getPhotos().toArray(new PhotoData[0]);
	
	            for(PhotoData data : photos) {
		            
		            // Photos are compared with the list's contains. An osEntry filled by
		            // loadDetails has no photos, so every local photo is queued in that case.
		            if(ProtocolUtils.isEmptyList(osEntry.getPhotos()) || !osEntry.getPhotos().contains(data)) {
			            
			            Utils.doNothing("ContactAccessorSdk5", "photo  not found");
			            
			            final ContentProviderOperation.Builder pBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		        		
		        		pBuilder.withValue(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, contactId);
		        		pBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		        		
		        		pBuilder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, data.getData());
		        		
		        		pBuilder.withValue(ContactsContract.Data.IS_PRIMARY, data.getIsPrimary());
		        		
		        		this.pendingOperations.add(pBuilder.build());
		        		
		        		if(osEntry.getPhotos() == null) {
	                        osEntry.setPhotos(new ArrayList<PhotoData>());
	                    }
	
	                    osEntry.getPhotos().add(data);
		            }
	            }
            }

            // For websites
            if(!ProtocolUtils.isEmptySet(localEntry.getWebsites())) {

                Website[] sites = (Website[]) localEntry.getWebsites().toArray(new Website[0]);

                for(Website site : sites) {

                    // Websites are compared with the set's contains, and website rows read back
                    // carry no label, so a custom-typed local site is compared against a labelless
                    // stored one.
                    if(ProtocolUtils.isEmptySet(osEntry.getWebsites()) || !osEntry.getWebsites().contains(site)) {

                        Utils.doNothing("ContactAccessorSdk5", "website not found; " + site);

                        final ContentProviderOperation.Builder wBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        wBuilder.withValue(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, contactId);
                        wBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        
                        wBuilder.withValue(ContactsContract.CommonDataKinds.Website.URL, site.getUrl());
                        wBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, site.getType());
                        
                        if (site.getType() == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
                            wBuilder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, site.getLabel());
                        }
                        
                        pendingOperations.add(wBuilder.build());

                        if(osEntry.getWebsites() == null) {
                            osEntry.setWebsites(new LinkedHashSet<Website>());
                        }

                        osEntry.getWebsites().add(site);
                    }
                }
            }

            // For events
            if(!ProtocolUtils.isEmptySet(localEntry.getEvents())) {

                ContactEvent[] events = (ContactEvent[]) localEntry.getEvents().toArray(new ContactEvent[0]);

                for(ContactEvent ev : events) {

                    if(ProtocolUtils.isEmptySet(osEntry.getEvents()) || !osEntry.getEvents().contains(ev)) {

                        Utils.doNothing("ContactAccessorSdk5", "event not found; " + ev);

                        final ContentProviderOperation.Builder eBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        // The Email-qualified RAW_CONTACT_ID is the shared raw contact column,
                        // here set to the literal id.
                        eBuilder.withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, contactId);
                        eBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

                        eBuilder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, ev.getStartDate());
                        eBuilder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ev.getType());

                        if(ev.getType() == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) {
                            eBuilder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, ev.getLabel());
                        }
                        
                        pendingOperations.add(eBuilder.build());

                        if(osEntry.getEvents() == null) {
                            osEntry.setEvents(new LinkedHashSet<ContactEvent>());
                        }

                        osEntry.getEvents().add(ev);
                    }
                }
            }

            // For sip
            if(!ProtocolUtils.isEmptySet(localEntry.getSips())) {
                Sip[] sips = (Sip[]) localEntry.getSips().toArray(new Sip[0]);
                for(Sip sip : sips) {
                    if(ProtocolUtils.isEmptySet(osEntry.getSips()) || !osEntry.getSips().contains(sip)) {

                        Utils.doNothing("ContactAccessorSdk5", "sip not found;" + sip);

                        final ContentProviderOperation.Builder sBuilder =
                            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        
                        sBuilder.withValue(ContactsContract.CommonDataKinds.SipAddress.RAW_CONTACT_ID, contactId);
                        sBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
                        
                        // The same literal DATA1/DATA2/DATA3 columns as insertContact carry the
                        // SIP address, type and label.
                        sBuilder.withValue("DATA2", sip.getType());

                        if (sip.getType() == ContactsContract.CommonDataKinds.SipAddress.TYPE_CUSTOM) {
                            sBuilder.withValue("DATA3", sip.getLabel());
                        }

                        sBuilder.withValue("DATA1", sip.getAddress());
                        
                        sBuilder.withValue(ContactsContract.Data.IS_PRIMARY, sip.getIsPrimary());
                        
                        pendingOperations.add(sBuilder.build());
                        
                        if(osEntry.getSips() == null) {
                            osEntry.setSips(new LinkedHashSet<Sip>());
                        }

                        osEntry.getSips().add(sip);
                    }
                }
            }

            // The same 400-operation flush as insertContact, run once after all of this contact's
            // additions. These rows use literal ids, so they hold no back-references that could
            // cross a batch boundary.
            if(pendingOperations.size() >= 400) {
                this.getContentUri(cr);
                this.startBatch(cr);
            }
        }

        // uri is set only on the insert branch, where insertContact returns null, so the result is
        // null either way.
        return uri;
    }

    
    /**
     * Finds an existing contact whose name parts match and, when phone numbers are involved, that
     * shares one number. On the "GT-I9000" model, or when all three name parts are empty, the
     * lookup goes to findContactByName with tagName as the display name. Otherwise each candidate
     * is loaded in full with loadDetails until one passes the phone test. The result has dataId
     * set to the aggregate contact id and contactId to the raw contact id. It is null when nothing
     * passes or an exception occurs.
     */
    @Override
    public VCardEntry findContact(ContentResolver cr, String tagName, String firstName, String middleName, String lastName, HashSet phones) {

    	if(isGalaxyS1 || (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(lastName))) {
    		return this.findContactByName(cr, tagName, phones);
    	}
		
        VCardEntry contact = null;
        Cursor pCur = null;
        
        // Builds one clause in parentheses per name part. A present part is bound with a
        // placeholder; an absent part matches null or the empty string. Example: first "Ann", no
        // middle name, last "Lee" gives (GIVEN_NAME=?) and (MIDDLE_NAME is null or MIDDLE_NAME='')
        // and (FAMILY_NAME=?) with the arguments Ann and Lee, using the column names the constants
        // stand for.
        StringBuilder where = new StringBuilder();
        // Arguments are added in the same order as the placeholders, first, middle, then last.
        ArrayList params = new ArrayList();
        
        where.append("(").append(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        if(!TextUtils.isEmpty(firstName)) {
        	where.append("=?");
        	params.add(firstName);
        }
        else {
        	where.append(" is null or ").append(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME).append("=''");
        }
        
        where.append(") and (").append(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
        if(!TextUtils.isEmpty(middleName)) {
        	where.append("=?");
        	params.add(middleName);
        }
        else {
        	where.append(" is null or ").append(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME).append("=''");
        }
        
        where.append(") and (").append(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        if(!TextUtils.isEmpty(lastName)) {
        	where.append("=?");
        	params.add(lastName);
        }
        else {
        	where.append(" is null or ").append(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME).append("=''");
        }
        where.append(")");
        
        // At least one part is non-empty here, because the all-empty case returned early above, so
        // the argument array is always built.
        String[] whereArgs = null;
        if(params.size() > 0) {
        	whereArgs = new String[params.size()];
        	params.toArray(whereArgs);
        }
        
        try {
            pCur = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.RAW_CONTACT_ID,
            }, where.toString(), whereArgs, null );
            // found is set only to true. The loop breaks as soon as it is true, so it never
            // carries over to a later candidate.
            boolean found = false;
            while(pCur.moveToNext()) {
                contact = new VCardEntry();
                // Columns follow the projection order. Column 0, CONTACT_ID, goes into dataId for
                // loadDetails. Column 2, RAW_CONTACT_ID, goes into contactId, which
                // updateContactUri later uses as the raw contact to write to.
                contact.setDataId(pCur.getLong(0));
                contact.setDisplayName(pCur.getString(1));
                contact.setContactId(pCur.getLong(2));
                
			    // Each candidate is fully loaded before the phone test, so many matching rows mean
			    // one extra Data query per row.
			    this.loadDetails(cr, contact);
                
				// Find the exact phone
                if(!ProtocolUtils.isEmptySet(phones) || !ProtocolUtils.isEmptySet(contact.getPhoneNumbers())) {
                    // The phone test works as follows. If neither side has numbers, the first
                    // candidate is accepted. If only one side has numbers, the candidate is
                    // rejected and the loop moves on. If both do, any loaded number whose string
                    // is in phones accepts it. The comparison is plain string equality, so
                    // "555-1234" does not match "5551234".
                    if(!ProtocolUtils.isEmptySet(contact.getPhoneNumbers()) && !ProtocolUtils.isEmptySet(phones)) {
                        for(Object obj : contact.getPhoneNumbers()) {
                            Phone number = (Phone)obj;
                            if(phones.contains(number.getNumber())) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                else {
                	found = true;
                }
                
                if(found) {
                	break;
                }
            }
            
            // When the loop ends without a match, contact still holds the last candidate, so it is
            // reset to null here.
            if(!found) {
                contact = null;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
       		if(pCur != null) {
       			pCur.close();
       		}
        }
        
        return contact;
    }
    
    /**
     * Looks up a contact by exact display name, narrowed to rows whose phone number equals one of
     * phones when any are given, and loads the first row through loadDetails, or returns null.
     * With phones the query runs on Data. Without phones it runs on RawContacts and skips deleted
     * raw contacts. Unlike findContact, the loaded numbers are not checked again after the query.
     */
    public VCardEntry findContactByName(ContentResolver cr, String personName, HashSet phones) {

        VCardEntry contact = null;
        Cursor pCur = null;
        
        // idx walks whereArgs in step with the placeholders appended below, so the name argument
        // always comes first.
        int idx = 0;
        StringBuilder where = new StringBuilder();
        String[] whereArgs = null;
        // whereArgs has one slot per placeholder: a name plus n phones gives n+1, a name alone
        // gives 1, n phones alone gives n, and neither leaves it null because no placeholder is
        // written. Example: name "Ann" with phones {"1","2"} gives DISPLAY_NAME=? and (NUMBER=? or
        // NUMBER=?) with the arguments Ann, 1, 2.
        if(!TextUtils.isEmpty(personName)) {
            if(!ProtocolUtils.isEmptySet(phones)) {
                whereArgs = new String[phones.size() + 1];
            }
            else {
                whereArgs = new String[1];
            }
            where.append(ContactsContract.Data.DISPLAY_NAME).append("=?");
            whereArgs[idx ++] = personName;
        }
        else {
            // An empty or null personName matches only rows whose display name is null, not rows
            // with an empty string.
            if(!ProtocolUtils.isEmptySet(phones)) {
                whereArgs = new String[phones.size()];
            }
            where.append(ContactsContract.Data.DISPLAY_NAME).append(" is null");
        }
        
        if(!ProtocolUtils.isEmptySet(phones)) {
        	where.append(" and (");
            int i = 0;
            // The HashSet's iteration order does not matter, because each number's placeholder and
            // argument are added together.
            for(Object obj : phones) {
                String number = (String)obj;
                // Numbers after the first are joined with or, so any single listed number is
                // enough.
                if (i > 0) {
                    where.append(" or ");
                }
                where.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append("=?");
                whereArgs[idx ++] = number;
                i++;
            }
        	
        	where.append(")");
        }
        
        try {
            if(!ProtocolUtils.isEmptySet(phones)) {
                pCur = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
	                ContactsContract.Data.CONTACT_ID,
	                ContactsContract.Data.DISPLAY_NAME,
	                ContactsContract.Data.RAW_CONTACT_ID,
                }, where.toString(), whereArgs, null );
            }
            else {
            	// Without phone numbers, searches the raw contacts by name only
            	where.append(" and deleted=0");
            	// Without phones the raw-contacts table is searched, skipping rows flagged as
            	// deleted. Its _ID in column 2 is the raw contact id, the same value
            	// RAW_CONTACT_ID gives in the Data branch.
            	pCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
            		ContactsContract.Data.CONTACT_ID,
            		ContactsContract.Data.DISPLAY_NAME,
            		ContactsContract.RawContacts._ID,
            	}, where.toString(), whereArgs, null );
            }

            // Only the first row is used. No sort order is given, so with several matches the pick
            // follows the provider's default order.
            if(pCur.moveToFirst()) {
                contact = new VCardEntry();
                contact.setDataId(pCur.getLong(0));
                contact.setDisplayName(pCur.getString(1));
                contact.setContactId(pCur.getLong(2));

                this.loadDetails(cr, contact);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if(pCur != null) {
                pCur.close();
            }
        }
        
        return contact;
    }
    
    /**
     * Replaces pendingOperations with a new empty list, dropping any operations that were queued
     * but not applied. It must run before insertContact or updateContactUri and again after each
     * getContentUri.
     */
    @Override
    public void startBatch(ContentResolver resolver) {
        pendingOperations = new ArrayList();
    }

    /**
     * Creates a raw contact holding only a display name and phone numbers, and applies it at once
     * in its own batch, leaving pendingOperations untouched. No account values are set,
     * aggregation is disabled, and every data row back-references operation 0, the raw-contact
     * insert at the head of this local list. Returns true when the batch yields a non-null first
     * result, and false when it throws or yields nothing.
     */
    @Override
    public boolean insertContactNow(ContentResolver cr, VCardEntry contact) {

        // Builds the operation list
        ArrayList ops = new ArrayList();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
        ops.add(builder.build());
        
        // Inserts name
        if(!TextUtils.isEmpty(contact.getDisplayName())) {
            // Only DISPLAY_NAME is written for the name. The name parts, nicknames and all other
            // kinds are not written on this path.
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName());
            
            ops.add(builder.build());
        }
        
        // Inserts phone numbers
        if(!ProtocolUtils.isEmptySet(contact.getPhoneNumbers())) {
            
            Phone[] phoneNumbers = (Phone[]) contact.getPhoneNumbers().toArray(new Phone[0]);
            for(Phone num : phoneNumbers) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                
                builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, num.getType());
                
                // The same label and number rules as insertContact: the label only for custom
                // types with text, and the number only when non-empty.
                if (num.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM &&
                		!TextUtils.isEmpty(num.getLabel())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, num.getLabel());
                }
                
                if(!TextUtils.isEmpty(num.getNumber())) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num.getNumber());
                }
                
                builder.withValue(ContactsContract.Data.IS_PRIMARY, num.getIsPrimary());
                
                ops.add(builder.build());
            }
        }
        
        try {
	        // Executes the operations
	        ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
	        ops.clear();
	        
	        // A null array, an empty array or a null first element counts as failure. Otherwise
	        // the raw-contact insert at index 0 succeeded.
	        return !(results == null || results.length == 0 || results[0] == null);
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
        
        return false;
    }

    /**
     * Applies all queued operations as one batch and returns the URI of the first result, which is
     * the new raw contact when the batch began with insertContact. On success the list is cleared
     * and set to null, so startBatch must run before more writes. With nothing queued it returns
     * null without calling the provider. If applyBatch throws, the error is printed, null is
     * returned and the queue stays as it was.
     */
    @Override
    public Uri getContentUri(ContentResolver cr) {

        Uri uri = null;
        try {
            if(!ProtocolUtils.isEmptyList(pendingOperations)) {
                // Executes the operations
                ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, pendingOperations);
                pendingOperations.clear();
                pendingOperations = null;

                if(!(results == null || results.length == 0 || results[0] == null)) {
                    // Only results[0] is read, so the URIs of later raw contacts in the same batch
                    // are not returned.
                    uri = results[0].uri;
                }
            }
            else {
                uri = null;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return uri;
    }

    /**
     * Returns the largest Contacts._ID by sorting ids in descending order and reading the first
     * row, or -1 when there are no contacts. The value rises when contacts are added, but it does
     * not change on edits, or on deleting any contact other than the newest.
     */
    @Override
    public long getContactsVersion(ContentResolver cr) {
        long ver = -1L;
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
            ContactsContract.Contacts._ID,
        }, null, null, ContactsContract.Contacts._ID + " desc" );
        try {
            // An empty table leaves moveToFirst false, and the -1 default is returned.
            if(cur.moveToFirst()) {
                ver = cur.getLong(0);
            }
        }
        finally {
            cur.close();
        }
        return ver;
    }
}
