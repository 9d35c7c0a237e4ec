/*
 * Reads and writes contacts through the legacy android.provider.Contacts People tables, mapping a
 * person row with its phones, contact methods (email, postal, IM) and organizations to a
 * VCardEntry and back. forEachContact, countMatching and findContactByName query People rows and
 * fill a VCardEntry from the name and notes columns. They then call the loaders, which query each
 * child directory under the person's URI and append items to the entry's sets. insertContact and
 * insertContactNow insert a People row and then child rows under the returned URI.
 * updateContactUri appends only the items the old entry does not already contain, and records each
 * one it writes in the old entry's sets.
 */
package com.qihoo360.kouxin.addressbook.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import unnamed.ContactAccessor;
import unnamed.ContactMatcher;
import unnamed.InstantMessage;
import unnamed.Organization;
import unnamed.PostalAddress;
import unnamed.Phone;
import unnamed.ProtocolUtils;
import unnamed.VCardEmail;
import unnamed.VCardEntry;
import unnamed.VCardNote;
import unnamed.Utils;

/**
 * Holds no fields, so each method works only through the ContentResolver and entries passed to it;
 * calls share no state and may come in any order.
 */
public class ContactAccessorSdk3_4 extends ContactAccessor {
	
	
	/**
	 * Nothing extra is loaded for this SDK level.
	 */
	private void loadExtras(ContentResolver resolver, Uri contactUri, VCardEntry contact) {
		
    }
	
	/**
	 * Builds one VCardEmail from the row the caller's cursor is already on, which
	 * loadContactMethods has classified by KIND; the cursor is not moved here. Column indexes are
	 * looked up on every call from the shared contact-methods projection.
	 */
	private void readEmail(Cursor cursor, VCardEntry entry) {
		VCardEmail email = new VCardEmail();
		
		int columnDataIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.DATA);
		int columnTypeIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.TYPE);
		int columnPrimaryIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY);
		int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethods._ID);
		int columnLabelIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.LABEL);
		
		email.setDataId(cursor.getLong(columnIdIndex));
		email.setAddress(cursor.getString(columnDataIndex));
		email.setType(cursor.getInt(columnTypeIndex));
		email.setIsPrimary(cursor.getInt(columnPrimaryIndex));
		email.setLabel(cursor.getString(columnLabelIndex));
		
		// The set is created only when the first email arrives, so an entry with no emails keeps a
		// null set rather than an empty one; order of insertion follows the caller's ISPRIMARY
		// DESC sort, and whether an equal item is dropped depends on VCardEmail's equals.
		LinkedHashSet<VCardEmail> emails = entry.getEmails();
		if(emails == null)
		{
			emails = new LinkedHashSet<VCardEmail>();
			emails.add(email);
			entry.setEmails(emails);
		}else
		{
			emails.add(email);
		}
	}
	
	/**
	 * Queries the organizations directory under contactUri and appends one Organization per row to
	 * the contact's companies. An exception inside the loop is printed and ends the loop, keeping
	 * the rows read so far in the entry; the cursor is closed in finally either way.
	 */
	private void loadOrganizations(ContentResolver resolver, Uri contactUri, VCardEntry contact) {
		Uri orgUri = Uri.withAppendedPath(contactUri, android.provider.Contacts.Organizations.CONTENT_DIRECTORY);

		// Sorting by ISPRIMARY descending puts primary rows first, so they also come first in the
		// LinkedHashSet's iteration order when written back out.
		Cursor cursor = resolver.query(orgUri, null, null, null,
				android.provider.Contacts.People.ISPRIMARY + " DESC");
		try
		{
			while (cursor.moveToNext()) {
				
				int columnCompanyIndex = cursor.getColumnIndex(android.provider.Contacts.OrganizationColumns.COMPANY);
				int columnTitleIndex = cursor.getColumnIndex(android.provider.Contacts.OrganizationColumns.TITLE);
				int columnTypeIndex = cursor.getColumnIndex(android.provider.Contacts.OrganizationColumns.TYPE);
				int columnPrimaryIndex = cursor.getColumnIndex(android.provider.Contacts.People.ISPRIMARY);
				int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.Organizations._ID);
				int columnLabelIndex = cursor.getColumnIndex(android.provider.Contacts.OrganizationColumns.LABEL);
				
				Organization org = new Organization();
				org.setDataId(cursor.getLong(columnIdIndex));
				org.setCompany(cursor.getString(columnCompanyIndex));
				org.setTitle(cursor.getString(columnTitleIndex));
				org.setType(cursor.getInt(columnTypeIndex));
				org.setIsPrimary(cursor.getInt(columnPrimaryIndex));
				org.setLabel(cursor.getString(columnLabelIndex));
					
				// Same lazy creation as the other readers: companies stays null for a contact with
				// no organization rows.
				LinkedHashSet<Organization> companies = contact.getCompanies();
				if(companies == null)
				{
					companies = new LinkedHashSet<Organization>();
					companies.add(org);
					contact.setCompanies(companies);
				}else
				{
					companies.add(org);
				}
				
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Maps the current contact-methods row to a PostalAddress, putting the whole DATA text into
	 * the street field; unlike email and IM, no LABEL column is read, so a custom-typed address
	 * comes back without its label.
	 */
	private void readAddress(Cursor cursor, VCardEntry entry)
	{
		PostalAddress address = new PostalAddress();
		int columnPrimaryIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY);
		int columnDataIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.DATA);
		int columnTypeIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.TYPE);
		int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethods._ID);
		
		address.setIsPrimary(cursor.getInt(columnPrimaryIndex));
		address.setDataId(cursor.getLong(columnIdIndex));
		address.setStreet(cursor.getString(columnDataIndex));
		address.setType(cursor.getInt(columnTypeIndex));
		
		// Adds to the entry's address set, creating it on first use so the entry keeps it for
		// later rows.
		LinkedHashSet<PostalAddress> addresses = entry.getAddresses();
		if(addresses == null)
		{
			addresses = new LinkedHashSet<PostalAddress>();
			addresses.add(address);
			entry.setAddresses(addresses);
		}else
		{
			addresses.add(address);
		}
	}
	
	/**
	 * Queries the phones directory under the person URI, primary rows first, and appends one Phone
	 * per row. findContactByName calls this before any other loader because its match test needs
	 * the contact's numbers; the other callers load phones after contact methods.
	 */
	private void loadPhones(ContentResolver resolver, Uri uri, VCardEntry contact) {
		
		Uri phonesUri = Uri.withAppendedPath(uri, android.provider.Contacts.People.Phones.CONTENT_DIRECTORY);
		Cursor cursor = resolver.query(phonesUri, null, null, null,
				android.provider.Contacts.People.ISPRIMARY + " DESC");
		try{
			// An exception while reading a row is printed and stops the loop; phones already added
			// stay in the entry.
			while (cursor.moveToNext()) {
				
				int columnNumberIndex = cursor.getColumnIndex(android.provider.Contacts.PhonesColumns.NUMBER);
				int columnTypeIndex = cursor.getColumnIndex(android.provider.Contacts.PhonesColumns.TYPE);
				int columnPrimaryIndex = cursor.getColumnIndex(android.provider.Contacts.People.ISPRIMARY);
				int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.Phones._ID);
				int columnLabelIndex = cursor.getColumnIndex(android.provider.Contacts.PhonesColumns.LABEL);
				
				Phone phone = new Phone();
				phone.setNumber(cursor.getString(columnNumberIndex));
				phone.setType(cursor.getInt(columnTypeIndex));
				phone.setIsPrimary(cursor.getInt(columnPrimaryIndex));
				phone.setDataId(cursor.getLong(columnIdIndex));
				phone.setLabel(cursor.getString(columnLabelIndex));
				
				LinkedHashSet<Phone> phones = contact.getPhoneNumbers();
				if(phones == null)
				{
					phones = new LinkedHashSet<Phone>();
					phones.add(phone);
					contact.setPhoneNumbers(phones);
				}else
				{
					phones.add(phone);
				}
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			cursor.close();
		}  
	}
	
	/**
	 * Maps the current contact-methods row to an InstantMessage; AUX_DATA is passed to setAuxData
	 * as the raw stored string and no protocol value is set in this method.
	 */
	private void readIm(Cursor cursor, VCardEntry entry)
	{
		InstantMessage im = new InstantMessage();
		int columnDataIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.DATA);
		int columnTypeIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.TYPE);
		int columnLabelIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.LABEL);
		int columnAuxDataIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.AUX_DATA);
		int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethods._ID);
		int columnPrimaryIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY);
		
		im.setDataId(cursor.getLong(columnIdIndex));
		im.setAddress(cursor.getString(columnDataIndex));
		im.setType(cursor.getInt(columnTypeIndex));
		im.setLabel(cursor.getString(columnLabelIndex));
		im.setAuxData(cursor.getString(columnAuxDataIndex));
		im.setIsPrimary(cursor.getInt(columnPrimaryIndex));
		
		LinkedHashSet<InstantMessage> ims = entry.getIms();
		if(ims == null)
		{
			ims = new LinkedHashSet<InstantMessage>();
			ims.add(im);
			entry.setIms(ims);
		}else
		{
			ims.add(im);
		}
	}
	
	/**
	 * A single query returns emails, postal addresses and IMs together; each row's KIND picks the
	 * reader that builds the item, and rows of any other kind are skipped. A null cursor leaves
	 * the contact unchanged.
	 */
	private void loadContactMethods(ContentResolver resolver, Uri contactUri, VCardEntry contact) {
		Uri methodsUri = Uri.withAppendedPath(contactUri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
		Cursor cursor = resolver.query(methodsUri, null, null, null,android.provider.Contacts.ContactMethods.ISPRIMARY + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// KIND is read first, then the chosen reader reads its own columns from the
					// same row; this loop's moveToNext is the only place the cursor advances.
					int columnKindIndex = cursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.KIND);
					int kind = cursor.getInt(columnKindIndex);
					switch(kind)
					{
					case android.provider.Contacts.KIND_EMAIL:
						readEmail(cursor, contact);
						break;
					case android.provider.Contacts.KIND_POSTAL:
						readAddress(cursor, contact);
						break;
					case android.provider.Contacts.KIND_IM:
						readIm(cursor, contact);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// An exception from any reader ends the whole loop, so later rows of every kind
				// are not loaded for this contact.
				e.printStackTrace();
			}finally
			{
				cursor.close();
			}
			
		}
	}

	/**
	 * Caps the given OS version at 7: input 4 returns 4, 7 returns 7, 10 returns 7. Every value at
	 * or below 7, including zero and negatives, passes through unchanged.
	 */
	@Override
	public int toSdkVersion(int androidOsVersion) {
		if(androidOsVersion <=7 )
		{
			return androidOsVersion;
		}
		else
		{
			return 7;  //SDK7
		}
	}

	/**
	 * Projects only _ID, since the row count is all that is needed; an empty result makes
	 * moveToFirst false and the method returns 0. The finally block closes the cursor on both
	 * paths.
	 */
	@Override
	public int getContactCount(ContentResolver resolver) {
		Cursor cursor = resolver.query(android.provider.Contacts.People.CONTENT_URI,new String[] { android.provider.Contacts.People._ID },null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getCount();
			}
		} finally {
			cursor.close();
		}
		return 0;
	}


	/**
	 * Visits People rows with _ID above maxVersion in localized display-name order, builds each
	 * into a full VCardEntry and hands it to matcher with a 1-based index and the row total. The
	 * result counts rows visited, including a row whose loading threw and the row on which matcher
	 * returned false. Example: total 5 and matcher returns false on the third row gives 3. With a
	 * null matcher every row is visited and the result equals total.
	 */
	@Override
	public int forEachContact(ContentResolver resolver, long maxVersion,
			ContactMatcher matcher) {
		 int cnt = 0;
		 boolean flag = true;
		 // maxVersion is joined into the selection text, e.g. 120 gives "_id>120"; passing a value
		 // from getContactsVersion therefore limits the visit to rows with a higher id than the
		 // highest one it saw.
		 Cursor cursor = resolver.query(android.provider.Contacts.People.CONTENT_URI,
				 new String[] {android.provider.Contacts.People._ID, android.provider.Contacts.People.DISPLAY_NAME, android.provider.Contacts.People.NOTES },
				 android.provider.Contacts.People._ID + ">" + maxVersion, null,
				 "display_name COLLATE LOCALIZED asc");

		if (cursor != null) {
			// total is taken once before iteration and passed unchanged with every accept call.
			int total = cursor.getCount();

			while (flag && cursor.moveToNext() ) {
				// cnt rises before the try, so a row that throws while loading is still counted,
				// and since flag is left unchanged the loop goes on to the next row.
				cnt++;
				try {
					VCardEntry contact = new VCardEntry();
					
					int columnNameIndex = cursor.getColumnIndex(android.provider.Contacts.People.DISPLAY_NAME);
					int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.People._ID);
					int columnNoteIndex = cursor.getColumnIndex(android.provider.Contacts.People.NOTES);
					
					long id = cursor.getLong(columnIdIndex);
					contact.setDataId(id);
					contact.setDisplayName(cursor.getString(columnNameIndex));
					// The single display name also fills first name; this query reads no separate
					// name parts.
					contact.setFirstName(cursor.getString(columnNameIndex));
					
					String notes = cursor.getString(columnNoteIndex);
					// A non-empty notes column becomes a one-element note set; for null or empty
					// notes no note set is assigned.
					if(!TextUtils.isEmpty(notes))
					{
						VCardNote note = new VCardNote();
						note.setNote(notes);
						LinkedHashSet<VCardNote> notesSet = new LinkedHashSet<VCardNote>();
						notesSet.add(note);
						contact.setNotes(notesSet);
					}
			
					Uri uri = Uri.withAppendedPath(android.provider.Contacts.People.CONTENT_URI,
							 String.valueOf(contact.getDataId()));

					loadContactMethods(resolver, uri, contact);
					loadPhones(resolver, uri, contact);	
					loadOrganizations(resolver, uri, contact);
					loadExtras(resolver, uri, contact);	
			
					// A false from accept stops the loop after this row; an exception thrown by
					// accept is caught below and leaves flag true, so iteration continues.
					if (matcher != null) {
						flag = matcher.accept(contact, cnt, total);
					}			
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Because every row's work is wrapped in its own catch, exceptions in the loop cannot
			// skip this close.
			cursor.close();

		}
		return cnt;
	}

	
	/**
	 * Same loop as forEachContact but with no _ID filter, so every People row is a candidate;
	 * returns how many rows were visited before the matcher stopped it or the rows ran out.
	 */
	@Override
	public int countMatching(ContentResolver resolver,
			ContactMatcher matcher) {
		 int cnt = 0;
		 boolean flag = true;
		 Cursor cursor = resolver.query(android.provider.Contacts.People.CONTENT_URI,
				 new String[] {android.provider.Contacts.People._ID, android.provider.Contacts.People.DISPLAY_NAME, android.provider.Contacts.People.NOTES },
				 null, null,"display_name COLLATE LOCALIZED asc");
		if (cursor != null) {
			int total = cursor.getCount();
			while (flag && cursor.moveToNext() ) {
				cnt++;
				try {
					VCardEntry contact = new VCardEntry();
					
					int columnNameIndex = cursor.getColumnIndex(android.provider.Contacts.People.DISPLAY_NAME);
					int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.People._ID);
					int columnNoteIndex = cursor.getColumnIndex(android.provider.Contacts.People.NOTES);
					
					long id = cursor.getLong(columnIdIndex);
					contact.setDataId(id);
					contact.setDisplayName(cursor.getString(columnNameIndex));
					contact.setFirstName(cursor.getString(columnNameIndex));
					
					String notes = cursor.getString(columnNoteIndex);
					if(!TextUtils.isEmpty(notes))
					{
						VCardNote note = new VCardNote();
						note.setNote(notes);
						LinkedHashSet<VCardNote> notesSet = new LinkedHashSet<VCardNote>();
						notesSet.add(note);
						contact.setNotes(notesSet);
					}
			
					Uri uri = Uri.withAppendedPath(android.provider.Contacts.People.CONTENT_URI,
							 String.valueOf(contact.getDataId()));

					loadContactMethods(resolver, uri, contact);
					loadPhones(resolver, uri, contact);	
					loadOrganizations(resolver, uri, contact);
					loadExtras(resolver, uri, contact);	
			
					if (matcher != null) {
						flag = matcher.accept(contact, cnt, total);
					}			
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();

		}
		return cnt;
	}
	
	/**
	 * Inserts a People row with the name and at most one note, then child rows under the returned
	 * URI in this order: group membership, organizations, phones, emails, postal addresses, IMs.
	 * Returns the new person URI, or null when the People insert returned null, in which case no
	 * child rows are written. Results of the child inserts are not checked.
	 */
	@Override
	public Uri insertContact(ContentResolver resolver, VCardEntry contact) {
		// Add android contact
		ContentValues contentValues = new ContentValues();
		contentValues.put(android.provider.Contacts.People.NAME, contact.getDisplayName());
		// Only the first note in iteration order is stored, since the People row holds a single
		// NOTES value.
		LinkedHashSet<VCardNote> notes = contact.getNotes();
		if(!ProtocolUtils.isEmptySet(notes))
		{
			Iterator<VCardNote> noteIter = notes.iterator();
			if(noteIter != null && noteIter.hasNext())
			{
				VCardNote note = noteIter.next();
				contentValues.put(android.provider.Contacts.People.NOTES, note.getNote());
			}
		}

		Uri cUri = resolver.insert(android.provider.Contacts.People.CONTENT_URI, contentValues);
		if (cUri != null) {
			
			long contactId = ContentUris.parseId(cUri);
			
			// Add the contact to group 1
			ContentValues groupUpdate = new ContentValues();
			
			groupUpdate.put(android.provider.Contacts.GroupMembership.PERSON_ID,
					contactId);
			groupUpdate.put(android.provider.Contacts.GroupMembership.GROUP_ID,
					1);
			resolver.insert(android.provider.Contacts.GroupMembership.CONTENT_URI, groupUpdate);
			
			// add companies来自org
			if(!ProtocolUtils.isEmptySet(contact.getCompanies()))
			{
				LinkedHashSet<Organization> companies = contact.getCompanies();
				for(Organization company : companies)
				{
					ContentValues values = new ContentValues();
					Uri uri = Uri.withAppendedPath(cUri,android.provider.Contacts.Organizations.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.OrganizationColumns.COMPANY, company.getCompany());
					values.put(android.provider.Contacts.OrganizationColumns.TITLE, company.getTitle());
					values.put(android.provider.Contacts.OrganizationColumns.TYPE, company.getType());
					values.put(android.provider.Contacts.OrganizationColumns.ISPRIMARY, company.getIsPrimary());
					// LABEL is written only for custom-typed organizations; other types carry
					// their meaning in TYPE alone.
					if(company.getType() == android.provider.Contacts.OrganizationColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.OrganizationColumns.LABEL, company.getLabel());
					}
					resolver.insert(uri, values);
				}
			}
			
			// add phonenumbers phones
			if(!ProtocolUtils.isEmptySet(contact.getPhoneNumbers()))
			{
				LinkedHashSet<Phone> phones = contact.getPhoneNumbers();
				for(Phone phone : phones)
				{
					ContentValues values = new ContentValues();
					Uri uri = Uri.withAppendedPath(cUri,android.provider.Contacts.People.Phones.CONTENT_DIRECTORY );
					// A null or empty number leaves NUMBER out of the values, but the row is still
					// inserted with its type and primary flag.
					if(!TextUtils.isEmpty(phone.getNumber()))
					{
						values.put(android.provider.Contacts.PhonesColumns.NUMBER, phone.getNumber());
					}
					values.put(android.provider.Contacts.PhonesColumns.TYPE, phone.getType());
					values.put(android.provider.Contacts.PhonesColumns.ISPRIMARY, phone.getIsPrimary());
					// The custom test uses the ContactMethodsColumns constant and also needs a
					// non-empty label, so a custom phone without a label is inserted with no LABEL
					// value.
					if(phone.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM
							&& !TextUtils.isEmpty(phone.getLabel()))
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, phone.getLabel());
					}
					resolver.insert(uri, values);
				}
			}
			
			// add emails
			if(!ProtocolUtils.isEmptySet(contact.getEmails()))
			{
				LinkedHashSet<VCardEmail> emails = contact.getEmails();
				for(VCardEmail e : emails)
				{
					ContentValues values = new ContentValues();
					// Emails, postal addresses and IMs all go into the contact-methods directory;
					// the KIND value written here is what loadContactMethods dispatches on when
					// the contact is read back.
					Uri uri = Uri.withAppendedPath(cUri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.ContactMethodsColumns.KIND, android.provider.Contacts.KIND_EMAIL);
					values.put(android.provider.Contacts.ContactMethodsColumns.TYPE, e.getType());
					values.put(android.provider.Contacts.ContactMethodsColumns.DATA, e.getAddress());
					values.put(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY, e.getIsPrimary());
					if(e.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, e.getLabel());
					}
					resolver.insert(uri, values);
				}
			}
			
			//add Postal Address
			if(!ProtocolUtils.isEmptySet(contact.getAddresses()))
			{
				LinkedHashSet<PostalAddress> addresses = contact.getAddresses();
				for(PostalAddress address : addresses)
				{
					ContentValues values = new ContentValues();
					Uri uri = Uri.withAppendedPath(cUri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.ContactMethodsColumns.KIND, android.provider.Contacts.KIND_POSTAL);
					values.put(android.provider.Contacts.ContactMethodsColumns.TYPE, address.getType());
					// DATA receives the formatted address text; readAddress later puts that whole
					// text into the street field.
					values.put(android.provider.Contacts.ContactMethodsColumns.DATA, address.getFormattedAddress(0));
					values.put(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY, address.getIsPrimary());
					if(address.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, address.getLabel());
					}
					resolver.insert(uri, values);
				}
			}
			
			//add IMS
			if(!ProtocolUtils.isEmptySet(contact.getIms()))
			{
				LinkedHashSet<InstantMessage> ims = contact.getIms();
				for(InstantMessage im : ims)
				{
					ContentValues values = new ContentValues();
					Uri uri = Uri.withAppendedPath(cUri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.ContactMethodsColumns.KIND, android.provider.Contacts.KIND_IM);
					values.put(android.provider.Contacts.ContactMethodsColumns.TYPE, im.getType());
					values.put(android.provider.Contacts.ContactMethodsColumns.DATA, im.getAddress());
					values.put(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY, im.getIsPrimary());
					// AUX_DATA is "pre:" followed by the protocol, so protocol "4" gives "pre:4";
					// readIm takes the protocol back out of it.
					values.put(android.provider.Contacts.ContactMethodsColumns.AUX_DATA,
									"pre:" + im.getProtocol());
					if(im.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, im.getLabel());
					}
					resolver.insert(uri, values);
				}
			}
		}
		
		return cUri;
	}

	/**
	 * Only adds rows: the person's name, notes and existing child rows are never changed or
	 * removed. A null old entry, or one with dataId 0, is handled by inserting contactNew as a new
	 * person. For each category, an item of contactNew is inserted unless the old entry's set
	 * contains an equal item; each inserted item is then added to the old set, so contactOld ends
	 * up listing what is stored. Returns the person URI built from the old id.
	 */
	@Override
	public Uri updateContactUri(ContentResolver resolver, VCardEntry contactNew,
			VCardEntry contactOld) {
		
		Uri uri = null;
		
		// dataId 0 stands for an entry that was never read from the provider, since read paths set
		// it from _ID.
		if(contactOld == null || contactOld.getDataId() == 0)
		{
			return insertContact(resolver, contactNew);
		}
		
		long contactId = contactOld.getDataId();
		uri = Uri.withAppendedPath(android.provider.Contacts.People.CONTENT_URI,
				String.valueOf(contactId));
		if (uri != null) {
			// add companies missing from the old contact
			if(!ProtocolUtils.isEmptySet(contactNew.getCompanies()))
			{
				LinkedHashSet<Organization> companies = contactNew.getCompanies();
				for(Organization company : companies)
				{
					// Example: old phones {A}, new phones {A, B}: A is skipped, B is inserted and
					// added, leaving the old set {A, B}; a second call with the same entries
					// inserts nothing.
					if(!ProtocolUtils.isEmptySet(contactOld.getCompanies()) &&
							contactOld.getCompanies().contains(company))
					{
						continue;
					}
					Utils.doNothing("ContactAccessorSdk3_4", "company not found; " + company);
					ContentValues values = new ContentValues();
					Uri contactUriWithID = Uri.withAppendedPath(uri,android.provider.Contacts.Organizations.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.OrganizationColumns.COMPANY, company.getCompany());
					values.put(android.provider.Contacts.OrganizationColumns.TITLE, company.getTitle());
					values.put(android.provider.Contacts.OrganizationColumns.TYPE, company.getType());
					values.put(android.provider.Contacts.OrganizationColumns.ISPRIMARY, company.getIsPrimary());
					if(company.getType() == android.provider.Contacts.OrganizationColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.OrganizationColumns.LABEL, company.getLabel());
					}
					resolver.insert(contactUriWithID, values);
					// The old set may be null when the old contact had none of this kind; it is
					// created before adding so later contains checks in this loop see the item
					// just inserted.
					if(contactOld.getCompanies() == null)
					{
						contactOld.setCompanies(new LinkedHashSet<Organization>());
					}
					contactOld.getCompanies().add(company);
				}
			}
			
			// add phonenumbers phones
			if(!ProtocolUtils.isEmptySet(contactNew.getPhoneNumbers()))
			{
				LinkedHashSet<Phone> phones = contactNew.getPhoneNumbers();
				for(Phone phone : phones)
				{
					if(!ProtocolUtils.isEmptySet(contactOld.getPhoneNumbers()) &&
							contactOld.getPhoneNumbers().contains(phone))
					{
						continue;
					}
					Utils.doNothing("ContactAccessorSdk3_4", "phone not found; " + phone);
					ContentValues values = new ContentValues();
					Uri contactUriWithID = Uri.withAppendedPath(uri,android.provider.Contacts.People.Phones.CONTENT_DIRECTORY );
					// Same rules as insertContact: an empty number is left out and LABEL needs
					// both the custom type and a non-empty label.
					if(!TextUtils.isEmpty(phone.getNumber()))
					{
						values.put(android.provider.Contacts.PhonesColumns.NUMBER, phone.getNumber());
					}
					values.put(android.provider.Contacts.PhonesColumns.TYPE, phone.getType());
					values.put(android.provider.Contacts.PhonesColumns.ISPRIMARY, phone.getIsPrimary());
					if(phone.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM
							&& !TextUtils.isEmpty(phone.getLabel()))
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, phone.getLabel());
					}
					resolver.insert(contactUriWithID, values);
					if(contactOld.getPhoneNumbers() == null)
					{
						contactOld.setPhoneNumbers(new LinkedHashSet<Phone>());
					}
					contactOld.getPhoneNumbers().add(phone);
				}
			}
			
			// add emails
			if(!ProtocolUtils.isEmptySet(contactNew.getEmails()))
			{
				LinkedHashSet<VCardEmail> emails = contactNew.getEmails();
				for(VCardEmail e : emails)
				{
					if(!ProtocolUtils.isEmptySet(contactOld.getEmails()) &&
							contactOld.getEmails().contains(e))
					{
						continue;
					}
					Utils.doNothing("ContactAccessorSdk3_4", "email not found; " + e);
					ContentValues values = new ContentValues();
					// Contact methods are appended under the old contact's id, so the new rows
					// belong to the existing person.
					Uri contactUriWithID = Uri.withAppendedPath(uri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.ContactMethodsColumns.KIND, android.provider.Contacts.KIND_EMAIL);
					values.put(android.provider.Contacts.ContactMethodsColumns.TYPE, e.getType());
					values.put(android.provider.Contacts.ContactMethodsColumns.DATA, e.getAddress());
					values.put(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY, e.getIsPrimary());
					if(e.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, e.getLabel());
					}
					resolver.insert(contactUriWithID, values);
					if(contactOld.getEmails() == null)
					{
						contactOld.setEmails(new LinkedHashSet<VCardEmail>());
					}
					contactOld.getEmails().add(e);
				}
			}
			
			//add Postal Address
			if(!ProtocolUtils.isEmptySet(contactNew.getAddresses()))
			{
				LinkedHashSet<PostalAddress> addresses = contactNew.getAddresses();
				for(PostalAddress address : addresses)
				{
					if(!ProtocolUtils.isEmptySet(contactOld.getAddresses()) &&
							contactOld.getAddresses().contains(address))
					{
						continue;
					}
					Utils.doNothing("ContactAccessorSdk3_4", "address not found; " + address);
					ContentValues values = new ContentValues();
					Uri contactUriWithID = Uri.withAppendedPath(uri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.ContactMethodsColumns.KIND, android.provider.Contacts.KIND_POSTAL);
					values.put(android.provider.Contacts.ContactMethodsColumns.TYPE, address.getType());
					values.put(android.provider.Contacts.ContactMethodsColumns.DATA, address.getFormattedAddress(0));
					values.put(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY, address.getIsPrimary());
					if(address.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, address.getLabel());
					}
					resolver.insert(contactUriWithID, values);
					if(contactOld.getAddresses() == null)
					{
						contactOld.setAddresses(new LinkedHashSet<PostalAddress>());
					}
					contactOld.getAddresses().add(address);
				}
			}
			
			//add IMS
			if(!ProtocolUtils.isEmptySet(contactNew.getIms()))
			{
				LinkedHashSet<InstantMessage> ims = contactNew.getIms();
				for(InstantMessage im : ims)
				{
					if(!ProtocolUtils.isEmptySet(contactOld.getIms()) &&
							contactOld.getIms().contains(im))
					{
						continue;
					}
					Utils.doNothing("ContactAccessorSdk3_4", "im not found; " + im);
					ContentValues values = new ContentValues();
					Uri contactUriWithID = Uri.withAppendedPath(uri,android.provider.Contacts.People.ContactMethods.CONTENT_DIRECTORY );
					values.put(android.provider.Contacts.ContactMethodsColumns.KIND, android.provider.Contacts.KIND_IM);
					values.put(android.provider.Contacts.ContactMethodsColumns.TYPE, im.getType());
					values.put(android.provider.Contacts.ContactMethodsColumns.DATA, im.getAddress());
					values.put(android.provider.Contacts.ContactMethodsColumns.ISPRIMARY, im.getIsPrimary());
					// AUX_DATA is written in the same "pre:" form as insertContact uses.
					values.put(android.provider.Contacts.ContactMethodsColumns.AUX_DATA,
									"pre:" + im.getProtocol());
					if(im.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM)
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, im.getLabel());
					}
					resolver.insert(contactUriWithID, values);
					if(contactOld.getIms() == null)
					{
						contactOld.setIms(new LinkedHashSet<InstantMessage>());
					}
					contactOld.getIms().add(im);
				}
			}
		
		}
		
		return uri;
	}

	/**
	 * Builds the lookup name by joining middleName, prefix and firstName in that order with no
	 * separator, skipping nulls; displayName is not used. Example: middle null, prefix "Dr", first
	 * "Ann" gives "DrAnn". When all three are null the name is empty, so findContactByName looks
	 * for rows whose display name is null. cmLookupUris is passed on as the set of phone numbers
	 * to match.
	 */
	@Override
	public VCardEntry findContact(ContentResolver resolver,
			String displayName, String firstName, String prefix,
			String middleName, HashSet cmLookupUris) {
		final StringBuilder contactName = new StringBuilder();
		if(middleName!=null)
			contactName.append(middleName);
		if(prefix!=null)
			contactName.append(prefix);
		if(firstName!=null)
			contactName.append(firstName);
		
		return findContactByName(resolver, contactName.toString(), cmLookupUris);
	}

	/**
	 * Left empty: every insert in this class is sent to the resolver at once, so there is no batch
	 * to start.
	 */
	@Override
	public void startBatch(ContentResolver resolver) {
		
	}

	/**
	 * Returns null for any resolver.
	 */
	@Override
	public Uri getContentUri(ContentResolver resolver) {
		return null;
	}

	/**
	 * Returns the highest People _ID by sorting descending and reading the first row, or -1 when
	 * there are no rows. Example: ids 3, 9 and 15 give 15, and forEachContact with maxVersion 15
	 * then visits only rows with ids above 15.
	 */
	@Override
	public long getContactsVersion(ContentResolver resolver) {
		Cursor cursor = resolver.query(android.provider.Contacts.People.CONTENT_URI, new String[] { android.provider.Contacts.People._ID },
			     null, null, android.provider.Contacts.People._ID + " desc");
			   
		try
		{
			if(cursor.moveToFirst())
			{
				return cursor.getLong(0);
			}
		}  finally {
			cursor.close();
		}

		return -1;
	}

	/**
	 * Writes only the name and the phones; notes, group membership, organizations and contact
	 * methods are not stored. Returns true whether or not the People insert produced a URI.
	 */
	@Override
	public boolean insertContactNow(ContentResolver resolver, VCardEntry contact) {
		ContentValues cvContact = new ContentValues();
		cvContact
				.put(android.provider.Contacts.People.NAME, contact.getDisplayName());

		// insert contact
		Uri cUri = resolver.insert(android.provider.Contacts.People.CONTENT_URI, cvContact);
		
		if(cUri != null)
		{
			// add phonenumbers phones
			if(!ProtocolUtils.isEmptySet(contact.getPhoneNumbers()))
			{
				LinkedHashSet<Phone> phones = contact.getPhoneNumbers();
				for(Phone phone : phones)
				{
					ContentValues values = new ContentValues();
					Uri uri = Uri.withAppendedPath(cUri,android.provider.Contacts.People.Phones.CONTENT_DIRECTORY );
					if(!TextUtils.isEmpty(phone.getNumber()))
					{
						values.put(android.provider.Contacts.PhonesColumns.NUMBER, phone.getNumber());
					}
					values.put(android.provider.Contacts.PhonesColumns.TYPE, phone.getType());
					values.put(android.provider.Contacts.PhonesColumns.ISPRIMARY, phone.getIsPrimary());
					if(phone.getType() == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM
							&& !TextUtils.isEmpty(phone.getLabel()))
					{
						values.put(android.provider.Contacts.ContactMethodsColumns.LABEL, phone.getLabel());
					}
					resolver.insert(uri, values);
				}
			}
		}
		
		return true;
	 }

	/**
	 * @param name   display name
	 * @param phoneNumbers  手机号
	 */
	public VCardEntry findContactByName(ContentResolver resolver, final String name,
			final HashSet<String> phoneNumbers) {
		// Finds the first People row whose display name equals name (or is null when name is
		// empty) and that passes the phone test; only that row is fully loaded with notes, contact
		// methods and organizations, while rows that fail get only their phones loaded. Returns
		// the match, or null when no row passes, including when an exception ends the search
		// before a match.
		Cursor cursor = null;
		VCardEntry contact = null;
		boolean flag = false;
		try {
			StringBuilder where = new StringBuilder();
			String[] args = null;
			// An empty name uses "is null" instead of a bound argument, so rows with an
			// empty-string display name are not found by it.
			if (!TextUtils.isEmpty(name)) {
				where.append(android.provider.Contacts.People.DISPLAY_NAME).append("=?");
				
				args = new String[] { name };
			} else {
				where.append(android.provider.Contacts.People.DISPLAY_NAME).append(" is null");
			}
			Cursor c = resolver.query(android.provider.Contacts.People.CONTENT_URI, 
									new String[] { android.provider.Contacts.People._ID,android.provider.Contacts.People.DISPLAY_NAME,android.provider.Contacts.People.NOTES},
									where.toString(), 
									args, null);
			
			cursor = c;
			// flag turns true only on a match, so the loop stops right after the first matching
			// row and contact still refers to it.
			while (!flag && cursor.moveToNext()) {
				contact = new VCardEntry();
				
				int columnNameIndex = cursor.getColumnIndex(android.provider.Contacts.People.DISPLAY_NAME);
				int columnIdIndex = cursor.getColumnIndex(android.provider.Contacts.People._ID);
				int columnNoteIndex = cursor.getColumnIndex(android.provider.Contacts.People.NOTES);
				
				long id = cursor.getLong(columnIdIndex);
				contact.setDataId(id);
				contact.setDisplayName(cursor.getString(columnNameIndex));
				contact.setFirstName(cursor.getString(columnNameIndex));
				
				Uri uri = Uri.withAppendedPath(android.provider.Contacts.People.CONTENT_URI, String.valueOf(id));
				loadPhones(resolver, uri, contact);
				
				// Cases: caller set empty and row has no phones gives a match; caller set
				// non-empty and one of the row's numbers is in it gives a match; row has phones
				// but caller set is empty, or row has no phones but caller set is non-empty, gives
				// no match and the next row is tried.
				if (ProtocolUtils.isEmptySet(phoneNumbers) && ProtocolUtils.isEmptySet(contact.getPhoneNumbers())) {
					flag = true;
				}
				else if(!ProtocolUtils.isEmptySet(contact.getPhoneNumbers())){
					if(!ProtocolUtils.isEmptySet(phoneNumbers)){
						for (Phone ph : contact.getPhoneNumbers()) {
							// Numbers are compared as exact strings, so "555 0100" in the set does
							// not match a stored "555-0100".
							if (phoneNumbers.contains(ph.getNumber())){
								flag = true;
								break;
							}
						}
					}
				}
				
				if(!flag)
				{
					continue;
				}
				
				// Notes are read only after a match, since rows that fail the phone test are
				// discarded.
				String notes = cursor.getString(columnNoteIndex);
				if(!TextUtils.isEmpty(notes))
				{
					VCardNote note = new VCardNote();
					note.setNote(notes);
					LinkedHashSet<VCardNote> notesSet = new LinkedHashSet<VCardNote>();
					notesSet.add(note);
					contact.setNotes(notesSet);
				}
				
			
				// Phones were already loaded above, so only the remaining loaders run here.
				loadContactMethods(resolver, uri, contact);
				loadOrganizations(resolver, uri, contact);
				loadExtras(resolver, uri, contact);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
			{
				cursor.close();			
			}
		}
		// contact holds the last row tried, which may have failed the test; checking flag keeps
		// such a row from being returned.
		return flag ? contact : null;
	}
}
