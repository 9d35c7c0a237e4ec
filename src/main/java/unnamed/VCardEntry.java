/*
 * Gathers one contact's data from parsed vCard properties and can write it back out as vCard 2.1
 * text. Callers feed properties one at a time to parseProperty, which matches on the property
 * name, maps its TYPE parameters to integer types, labels and a preferred flag, and passes them to
 * the private add helpers. Each helper creates its LinkedHashSet on first use and appends a new
 * item, so collections keep insertion order and stay null until something is added.
 * resolveDisplayNameIfEmpty fills a missing display name from other fields, and toVCardString then
 * writes FN, N, phonetic names and every collection's lines. equals, hashCode and isEmpty compare
 * entries by display name, phone numbers and whether any collection holds data.
 */
package unnamed;

import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Fields are filled by parseProperty or the public setters; the structured name parts start as
 * empty strings while the collections start as null.
 */
public class VCardEntry extends VCardItem {

    /**
     * Shared unmodifiable empty list that addOrganization swaps in for a null ORG value list, so
     * size() and the switch that follows need no null check.
     */
    private static final List EMPTY_LIST;
    /**
     * Keys are exact, case-sensitive property names. parseProperty checks it only after every
     * earlier name test has failed, and the mapped integer becomes the protocol given to addIm;
     * the two Google Talk spellings both map to 5.
     */
    private static final Map IM_PROTOCOL_MAP;
    /**
     * Null until FN or NAME is parsed, setDisplayName is called or resolveDisplayName runs. NAME
     * is applied only while this is still null, and resolveDisplayName never leaves it null.
     */
    private String displayName;
    /**
     * Only set through setPhotos. It is never written by toVCardString, but isEmpty counts it.
     */
    private ArrayList photos;
    /**
     * Each of these sets stays null until its add helper or setter creates it. toVCardString skips
     * null sets, and isEmpty and equals test them through ProtocolUtils.isEmptySet.
     */
    private LinkedHashSet phoneNumbers;
    private LinkedHashSet emails;
    private LinkedHashSet companies;
    private LinkedHashSet addresses;
    private LinkedHashSet websites;
    private LinkedHashSet ims;
    private LinkedHashSet events;
    private LinkedHashSet notes;
    private LinkedHashSet nicknames;
    private LinkedHashSet sips;
    /**
     * Name parts default to "" rather than null, so resolveDisplayName's TextUtils.isEmpty checks
     * and toNameProperty's appends work on an entry that never saw an N property.
     */
    private String firstName = "";
    private String lastName = "";
    private String middleName = "";
    private String phoneticFirstName = "";
    private String phoneticLastName = "";
    private String phoneticMiddleName = "";
    private String prefix = "";
    private String suffix = "";
    private long contactId;
    /**
     * Set only by the three-argument constructor. The default constructor keeps "".
     */
    private String accountName = "";
    private String accountType = "";
    /**
     * Passed to the VCardUtils display-name builders, to PostalAddress.getFormattedAddress and to
     * VCardConfig.usesJapanesePhoneFormat, so it shapes both display-name fallbacks and phone
     * formatting.
     */
    private int vcardType;
    /**
     * Taken from SORT-STRING and exposed by getSortString. toVCardString does not write it back.
     */
    private String sortString;

    static  {
        EMPTY_LIST = Collections.unmodifiableList(new ArrayList(0));
        IM_PROTOCOL_MAP = new HashMap();
        IM_PROTOCOL_MAP.put("X-AIM", Integer.valueOf(0));
        IM_PROTOCOL_MAP.put("X-MSN", Integer.valueOf(1));
        IM_PROTOCOL_MAP.put("X-YAHOO", Integer.valueOf(2));
        IM_PROTOCOL_MAP.put("X-ICQ", Integer.valueOf(6));
        IM_PROTOCOL_MAP.put("X-QQ", Integer.valueOf(4));
        IM_PROTOCOL_MAP.put("X-JABBER", Integer.valueOf(7));
        IM_PROTOCOL_MAP.put("X-SKYPE-USERNAME", Integer.valueOf(3));
        IM_PROTOCOL_MAP.put("X-GOOGLE-TALK", Integer.valueOf(5));
        IM_PROTOCOL_MAP.put("X-GOOGLE TALK", Integer.valueOf(5));
    }

    public VCardEntry() {
        // default vCard type flags
        vcardType = -1073741816;
    }

    /**
     * Arguments are stored as given, so a null account name or type replaces the "" default.
     */
    public VCardEntry(int vcardType, String accountName, String accountType) {
        this.vcardType = vcardType;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    private void resolveDisplayName() {
        // The structured name is used when either last or first name is non-empty, even if the
        // other is "", and the VCardUtils builder receives every part.
        if(!TextUtils.isEmpty(getLastName()) || !TextUtils.isEmpty(getFirstName())) {
            displayName = VCardUtils.buildDisplayName(vcardType, getLastName(), getMiddleName(), getFirstName(), getPrefix(), getSuffix());
        } else
        if(!TextUtils.isEmpty(getPhoneticLastName()) || !TextUtils.isEmpty(getPhoneticFirstName())) {
            displayName = VCardUtils.buildPhoneticDisplayName(vcardType, getPhoneticLastName(), getPhoneticMiddleName(), getPhoneticFirstName());
        } else
        if(!ProtocolUtils.isEmptySet(getEmails())) {
            // LinkedHashSet iterates in insertion order, so "first" means the earliest value
            // parsed or added.
            java.util.Iterator i = getEmails().iterator();
            if(i != null && i.hasNext())
                displayName = ((VCardEmail)i.next()).getAddress();
        } else
        if(!ProtocolUtils.isEmptySet(getPhoneNumbers())) {
            java.util.Iterator i = getPhoneNumbers().iterator();
            if(i != null && i.hasNext())
                displayName = ((Phone)i.next()).getNumber();
        } else
        if(!ProtocolUtils.isEmptySet(getAddresses())) {
            java.util.Iterator i = getAddresses().iterator();
            if(i != null && i.hasNext())
                displayName = ((PostalAddress)i.next()).getFormattedAddress(vcardType);
        } else
        if(!ProtocolUtils.isEmptySet(getCompanies())) {
            java.util.Iterator i = getCompanies().iterator();
            if(i != null && i.hasNext())
                displayName = ((Organization)i.next()).getFormattedName();
        }
        // Guarantees a non-null value after the call, which toVCardString depends on for the FN
        // line.
        if(displayName == null)
            displayName = "";
    }

    /**
     * Joins the values with ";" and no escaping. ["a","b","c"] gives "a;b;c", a single value is
     * returned unchanged, and an empty list gives "". parseProperty returns before calling this
     * when the list is empty.
     */
    private String joinValues(List propertyValueList) {
        int size = propertyValueList.size();
        String s;
        if(size > 1) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            String item;
            Iterator iterator = propertyValueList.iterator();
            while (iterator.hasNext()) {
                item = (String)iterator.next();
                builder.append(item);
                // The separator goes only between items, since i counts up to size-1, so there is
                // no trailing ";".
                if(i < size - 1)
                    builder.append(";");
                i++;
            }

            s = builder.toString();
        } else
        if(size == 1)
            s = (String)propertyValueList.get(0);
        else
            s = "";
        return s;
    }

    /**
     * The protocol integer is stored as its decimal string, the preferred flag as 1 or 0, and the
     * custom protocol and label may be null. Whether an equal item is dropped is decided by
     * HashSet rules through InstantMessage.equals and hashCode.
     */
    private void addIm(int type, String labelString, int type2, String label, String data, boolean isPrimary) {
        if(getIms() == null)
            setIms(new LinkedHashSet());
        InstantMessage im = new InstantMessage();
        im.setProtocol(String.valueOf(type));
        im.setCustomProtocol(labelString);
        im.setType(type2);
        im.setLabel(label);
        im.setAddress(data);
        im.setIsPrimary(isPrimary ? 1 : 0);
        getIms().add(im);
    }

    /**
     * Stores the raw date text exactly as received. No date parsing or validation happens here.
     */
    private void addEvent(int type, String startDate, String label) {
        if(getEvents() == null)
            setEvents(new LinkedHashSet());
        ContactEvent e = new ContactEvent();
        e.setType(type);
        e.setStartDate(startDate);
        e.setLabel(label);
        getEvents().add(e);
    }

    /**
     * Creates a new Organization every time, even if one with the same company exists. The
     * preferred flag is stored as 1 or 0.
     */
    private void addCompany(int type, String company, String department, String title, boolean isPrimary) {
        if(getCompanies() == null)
            setCompanies(new LinkedHashSet());
        Organization org = new Organization();
        org.setType(type);
        org.setCompany(company);
        org.setTitle(title);
        org.setIsPrimary(isPrimary ? 1 : 0);
        getCompanies().add(org);
    }

    /**
     * The address is stored as the trimmed, ";"-joined property value. custom is the label and is
     * null unless a TYPE produced one.
     */
    private void addEmail(int type, String data, String custom, boolean isPrimary) {
        if(getEmails() == null)
            setEmails(new LinkedHashSet());
        VCardEmail email = new VCardEmail();
        email.setType(type);
        email.setAddress(data);
        email.setLabel(custom);
        email.setIsPrimary(isPrimary ? 1 : 0);
        getEmails().add(email);
    }

    /**
     * Maps the ADR components by position: 0 PO box, 1 extended address, 2 street, 3 city, 4
     * region, 5 postal code, 6 country. A shorter list leaves the later fields unset, and
     * components past the seventh are ignored. Example: ["", "", "1 Main St", "Springfield"] sets
     * PO box, extended address, street and city only.
     */
    private void addAddress(int type, List values, String custom, boolean isPrimary) {
        if(getAddresses() == null)
            setAddresses(new LinkedHashSet());
        PostalAddress pa = new PostalAddress();
        pa.setType(type);
        pa.setLabel(custom);
        pa.setIsPrimary(isPrimary ? 1 : 0);
        if(values.size() > 0)
            pa.setPoBox((String)values.get(0));
        if(values.size() > 1)
            pa.setExtendedAddress((String)values.get(1));
        if(values.size() > 2)
            pa.setStreet((String)values.get(2));
        if(values.size() > 3)
            pa.setCity((String)values.get(3));
        if(values.size() > 4)
            pa.setRegion((String)values.get(4));
        if(values.size() > 5)
            pa.setPostalCode((String)values.get(5));
        if(values.size() > 6)
            pa.setCountry((String)values.get(6));
        getAddresses().add(pa);
    }

    /**
     * The first value is the company, and any further values are joined with single spaces into
     * the department. Example: ["Acme","Sales","East"] gives company "Acme" and department "Sales
     * East", while [] gives company "".
     */
    private void addOrganization(int type, List values, boolean isPrimary) {
        if(values == null)
            values = EMPTY_LIST;
        int size = ((List) (values)).size();
        String company;
        String department = null;
        switch(size) {
            case 0:
                company = "";
                break;
            case 1:
                company = (String)values.get(0);
                break;
            default: {
                company = (String)values.get(0);
                StringBuilder builder = new StringBuilder();
                for(int i = 1; i < size; i++) {
                    // The space is added only before the second and later department parts, so
                    // there is no leading space.
                    if(i > 1)
                        builder.append(' ');
                    builder.append((String)values.get(i));
                }

                department = builder.toString();
                break;
            }
        }
        // fill the first organization that has no company yet
        if(getCompanies() != null) {
            Object co;
            // addTitle creates organizations with a null company, so a TITLE parsed before ORG
            // ends up in the same Organization. This path sets only company and the preferred
            // flag.
            for(Iterator i = getCompanies().iterator(); i.hasNext();) {
                co = i.next();
                if(((Organization)co).getCompany() == null) {
                    ((Organization)co).setCompany(company);
                    ((Organization)co).setIsPrimary(isPrimary ? 1 : 0);
                    return;
                }
            }

        }
        // Reached when there are no companies yet or every existing one already has a company. The
        // new organization gets a null title, which a later TITLE can fill.
        addCompany(type, company, department, null, isPrimary);
    }

    /**
     * Appends without checking for an existing URL. The label is null unless parseProperty derived
     * one from TYPE.
     */
    private void addWebsite(int type, String data, String custom) {
        if(getWebsites() == null)
            setWebsites(new LinkedHashSet());
        Website w = new Website();
        w.setType(type);
        w.setUrl(data);
        w.setLabel(custom);
        getWebsites().add(w);
    }

    /**
     * Same pattern as addEmail: lazy set, raw address, optional label and a 1/0 preferred flag.
     */
    private void addSip(int type, String address, String custom, boolean isPrimary) {
        if(getSips() == null)
            setSips(new LinkedHashSet());
        Sip sip = new Sip();
        sip.setType(type);
        sip.setAddress(address);
        sip.setLabel(custom);
        sip.setIsPrimary(isPrimary ? 1 : 0);
        getSips().add(sip);
    }

    /**
     * N values come in the order last, first, middle, prefix, suffix. A null or empty list changes
     * nothing, and more than five values are clamped to five.
     */
    private void parseNameParts(List values) {
        if(values != null) {
            int size = values.size();
            if(size >= 1) {
                int i;
                if(size > 5)
                    i = 5;
                else
                    i = size;
                // The cases have no break on purpose, so entering at n sets the first n parts.
                // Example: ["Doe","John","Q"] enters at case 3 and sets middle "Q", first "John"
                // and last "Doe", leaving prefix and suffix as they were.
                switch(i) {
                    case 5:
                        setSuffix((String)values.get(4));
                    case 4:
                        setPrefix((String)values.get(3));
                    case 3:
                        setMiddleName((String)values.get(2));
                    case 2:
                        setFirstName((String)values.get(1));
                    case 1:
                        setLastName((String)values.get(0));
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every type except 6 is reduced to digits plus an optional leading '+' and then reformatted.
     * Type 6 keeps the trimmed text as it is. Example: " +1 (650) 555-1234 " becomes
     * "+16505551234" before formatting, and the formatter may add separators.
     */
    private void addPhone(int type, String data, String label, boolean isPrimary) {
        if(getPhoneNumbers() == null)
            setPhoneNumbers(new LinkedHashSet());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String trimmed = data.trim();
        // keep digits and a leading '+', then format
        if(type != 6) {
            int length = trimmed.length();
            for(int i = 0; i < length; i++) {
                char ch = trimmed.charAt(i);
                // The '+' test uses the index in the trimmed text, so a '+' anywhere but the first
                // character is dropped like any other symbol.
                if('0' <= ch && ch <= '9' || i == 0 && ch == '+')
                    builder.append(ch);
            }

            // PhoneNumberUtils.formatNumber edits the builder in place. 2 and 1 are its Japanese
            // and North American formatting types.
            PhoneNumberUtils.formatNumber(builder, VCardConfig.usesJapanesePhoneFormat(vcardType) ? 2 : 1);
            trimmed = builder.toString();
        }
        Phone phone = new Phone();
        phone.setType(type);
        phone.setNumber(trimmed);
        phone.setLabel(label);
        phone.setIsPrimary(isPrimary ? 1 : 0);
        getPhoneNumbers().add(phone);
    }

    /**
     * Each NICKNAME, X-EPOCSECONDNAME or X-NICKNAME value adds its own Nickname, even when the
     * text repeats.
     */
    private void addNickname(String data) {
        if(getNicknames() == null)
            setNicknames(new LinkedHashSet());
        Nickname nick = new Nickname();
        nick.setName(data);
        getNicknames().add(nick);
    }

    /**
     * Mirrors addOrganization: the title goes into the first organization whose title is still
     * null, so ORG followed by TITLE also ends up in one entry. Otherwise a new type-1
     * organization with a null company is added, not marked preferred.
     */
    private void addTitle(String title) {
        if(getCompanies() != null) {
            Object co;
            for(Iterator i = getCompanies().iterator(); i.hasNext();) {
                co = i.next();
                if(((Organization)co).getTitle() == null) {
                    ((Organization)co).setTitle(title);
                    return;
                }
            }

        }
        addCompany(1, null, null, title, false);
    }

    /**
     * Each NOTE property adds one VCardNote holding the trimmed, joined text.
     */
    private void addNote(String data) {
        if(getNotes() == null)
            setNotes(new LinkedHashSet());
        VCardNote note = new VCardNote();
        note.setNote(data);
        getNotes().add(note);
    }

    /**
     * Writes one N line. If any of the five parts contains anything outside printable ASCII, every
     * part is quoted-printable encoded and CHARSET and ENCODING parameters are added; otherwise
     * the parts are written as they are. Empty parts leave blanks between separators. Example:
     * last "Doe", first "John", others "" gives "N:Doe;John;;;;" followed by CRLF.
     */
    public String toNameProperty() {
        StringBuilder sb = new StringBuilder();
        sb.append("N");
        // Each part is checked on its own, and one non-ASCII part is enough to switch the whole
        // line to the encoded form.
        if(!QuotedPrintableEncoder.isAllAsciiPrintable(new String[]{lastName}) || !QuotedPrintableEncoder.isAllAsciiPrintable(new String[]{firstName}) || !QuotedPrintableEncoder.isAllAsciiPrintable(new String[]{middleName}) || !QuotedPrintableEncoder.isAllAsciiPrintable(new String[]{prefix}) || !QuotedPrintableEncoder.isAllAsciiPrintable(new String[]{suffix})) {
            sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
            if(!TextUtils.isEmpty(lastName))
                sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(lastName));
            sb.append(";");
            if(!TextUtils.isEmpty(firstName))
                sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(firstName));
            sb.append(";");
            if(!TextUtils.isEmpty(middleName))
                sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(middleName));
            sb.append(";");
            if(!TextUtils.isEmpty(prefix))
                sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(prefix));
            sb.append(";");
            if(!TextUtils.isEmpty(suffix))
                sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(suffix));
        } else {
            sb.append(":");
            if(!TextUtils.isEmpty(lastName))
                sb.append(lastName);
            sb.append(";");
            if(!TextUtils.isEmpty(firstName))
                sb.append(firstName);
            sb.append(";");
            if(!TextUtils.isEmpty(middleName))
                sb.append(middleName);
            sb.append(";");
            if(!TextUtils.isEmpty(prefix))
                sb.append(prefix);
            sb.append(";");
            if(!TextUtils.isEmpty(suffix))
                sb.append(suffix);
            sb.append(";");
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Writes one line per non-empty phonetic part, in the order first, last, middle, with no
     * encoding. Returns "" when all three are empty.
     */
    public String toPhoneticNameProperties() {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(phoneticFirstName)) {
            sb.append("X-PHONETIC-FIRST-NAME").append(":").append(phoneticFirstName);
            sb.append("\r\n");
        }
        if(!TextUtils.isEmpty(phoneticLastName)) {
            sb.append("X-PHONETIC-LAST-NAME").append(":").append(phoneticLastName);
            sb.append("\r\n");
        }
        if(!TextUtils.isEmpty(phoneticMiddleName)) {
            sb.append("X-PHONETIC-MIDDLE-NAME").append(":").append(phoneticMiddleName);
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Writes the header, FN, N and phonetic lines, then every item's own toVCardLine output, and
     * closes with END:VCARD. Calling resolveDisplayNameIfEmpty first gives FN a non-null value.
     * Photos and sortString are not written.
     */
    public String toVCardString() {
        StringBuilder sb;
        sb = new StringBuilder();
        // Lines end in CRLF, and the version is fixed at 2.1 whatever vcardType holds.
        sb.append("BEGIN:VCARD").append("\r\n").append("VERSION:2.1").append("\r\n");
        sb.append("FN");
        // FN uses the same rule as the N line: printable ASCII is written plainly, and anything
        // else is quoted-printable encoded with a UTF-8 charset parameter.
        if(QuotedPrintableEncoder.isAllAsciiPrintable(new String[]{displayName}))
            sb.append(":").append(displayName);
        else
        sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(QuotedPrintableEncoder.encodeQuotedPrintable(displayName));
        sb.append("\r\n");
        sb.append(toNameProperty()).append(toPhoneticNameProperties());
        // The order of these blocks fixes property order in the output: nicknames, phones, emails,
        // SIP, organizations, addresses, websites, IMs, events, notes.
        if(nicknames != null) {
            Iterator i$ = nicknames.iterator();
            while(i$.hasNext())  {
                Nickname nick = (Nickname)i$.next();
                sb.append(nick.toVCardLine());
            }
        }
        if(phoneNumbers != null) {
            Iterator i$ = phoneNumbers.iterator();
            while(i$.hasNext())  {
                Phone p = (Phone)i$.next();
                sb.append(p.toVCardLine());
            }
        }
        if(emails != null) {
            Iterator i$ = emails.iterator();
            while(i$.hasNext())  {
                VCardEmail e = (VCardEmail)i$.next();
                sb.append(e.toVCardLine());
            }
        }
        if(sips != null) {
            Iterator i$ = sips.iterator();
            while(i$.hasNext())  {
                Sip sip = (Sip)i$.next();
                sb.append(sip.toVCardLine());
            }
        }
        if(companies != null) {
            Iterator i$ = companies.iterator();
            while(i$.hasNext())  {
                Organization org = (Organization)i$.next();
                sb.append(org.toVCardLine());
            }
        }
        if(addresses != null) {
            Iterator i$ = addresses.iterator();
            while(i$.hasNext())  {
                PostalAddress pa = (PostalAddress)i$.next();
                sb.append(pa.toVCardLine());
            }
        }
        if(websites != null) {
            Iterator i$ = websites.iterator();
            while(i$.hasNext())  {
                Website w = (Website)i$.next();
                sb.append(w.toVCardLine());
            }
        }
        if(ims != null) {
            Iterator i$ = ims.iterator();
            while(i$.hasNext())  {
                InstantMessage im = (InstantMessage)i$.next();
                sb.append(im.toVCardLine());
            }
        }
        if(events != null) {
            Iterator i$ = events.iterator();
            while(i$.hasNext())  {
                ContactEvent ce = (ContactEvent)i$.next();
                sb.append(ce.toVCardLine());
            }
        }
        if(notes != null) {
            Iterator i$ = notes.iterator();
            while(i$.hasNext())  {
                VCardNote note = (VCardNote)i$.next();
                sb.append(note.toVCardLine());
            }
        }
        sb.append("END:VCARD").append("\r\n");
        return sb.toString();
    }

    /**
     * Recomputes only when the name is null or "", so an FN or NAME value parsed earlier is kept.
     */
    public void resolveDisplayNameIfEmpty() {
        if(TextUtils.isEmpty(displayName))
            resolveDisplayName();
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Handles one parsed property. Names are compared exactly and case-sensitively, and names that
     * match nothing are ignored. N, ADR and ORG work on the raw value list, while every other
     * branch uses the values joined with ";" and trimmed.
     */
    public void parseProperty(VCardProperty property) {
        String label = null;
        String propertyName = property.name;
        Map paramMap = property.params;
        List propertyValueList = property.values;
        byte[] propertyBytes = property.bytes;
        // A property with no values adds nothing at all, not even an empty item.
        if(propertyValueList.size() == 0)
            return;
        // Only the ends of the joined text are trimmed. Example: [" 555 ", " 1234"] gives "555 ;
        // 1234".
        String propertyValue = joinValues(propertyValueList).trim();
        if(propertyName.equals("VERSION"))
            return;
        // FN always overwrites, while NAME applies only while displayName is null, so FN wins
        // whichever of the two comes first.
        if(propertyName.equals("FN")) {
            displayName = propertyValue;
        } else if(propertyName.equals("NAME") && displayName == null) {
            displayName = propertyValue;
        } else if(propertyName.equals("N")) {
            parseNameParts(propertyValueList);
        } else if(propertyName.equals("SORT-STRING")) {
            sortString = propertyValue;
        } else if(propertyName.equals("NICKNAME") || propertyName.equals("X-EPOCSECONDNAME") || propertyName.equals("X-NICKNAME")) {
            addNickname(propertyValue);
        } else if(propertyName.equals("SOUND")) {
            // not handled
        } else if(propertyName.equals("ADR")) {
            // Skips an address whose components are all empty. Example: ";;;;;;" parsed into seven
            // "" values adds nothing.
            boolean allPartsEmpty = true;
            Iterator i$ = propertyValueList.iterator();
            while(i$.hasNext()) {
                if(((String)i$.next()).length() > 0) {
                    allPartsEmpty = false;
                    break;
                }
            }
            if(allPartsEmpty)
                return;
            // The TYPE parameter is read as a collection of strings, and when it is absent the
            // type defaults below apply.
            Collection typeList = (Collection)paramMap.get("TYPE");
            boolean prefIsSet = false;
            int type = -1;
            if(typeList != null) {
                Iterator t$ = typeList.iterator();
                while(t$.hasNext())  {
                    // Upper-casing makes the keyword checks case-insensitive. Each later parameter
                    // overrides the type chosen by earlier ones, except PREF and the ignored
                    // PARCEL, DOM and INTL.
                    String typeString = ((String)t$.next()).toUpperCase();
                    if(typeString.equals("PREF")) {
                        prefIsSet = true;
                    } else if(typeString.equals("HOME")) {
                        type = 1;
                    } else if(typeString.equals("WORK") || typeString.equalsIgnoreCase("COMPANY")) {
                        type = 2;
                    } else if(!typeString.equals("PARCEL") && !typeString.equals("DOM") && !typeString.equals("INTL")) {
                        // "X-" is stripped only while no type has been chosen. TYPE=X-FOO gives
                        // label "FOO", but TYPE=HOME,X-FOO gives type 0 with label "X-FOO".
                        if(typeString.startsWith("X-") && type < 0)
                            typeString = typeString.substring(2);
                        type = 0;
                        label = typeString;
                    }
                }
            }
            // With no type keyword, addresses default to type 1, the same value HOME maps to.
            addAddress(type < 0 ? 1 : type, propertyValueList, label, prefIsSet);
        } else if(propertyName.equals("EMAIL")) {
            // Same scheme as ADR, plus CELL maps to 4, and there are no ignored keywords, so any
            // other token becomes a type-0 label.
            Collection typeList = (Collection)paramMap.get("TYPE");
            boolean prefIsSet = false;
            int type = -1;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = ((String)i$.next()).toUpperCase();
                    if(typeString.equals("PREF")) {
                        prefIsSet = true;
                    } else if(typeString.equals("HOME")) {
                        type = 1;
                    } else if(typeString.equals("WORK")) {
                        type = 2;
                    } else if(typeString.equals("CELL")) {
                        type = 4;
                    } else {
                        if(typeString.startsWith("X-") && type < 0)
                            typeString = typeString.substring(2);
                        type = 0;
                        label = typeString;
                    }
                }
            }
            // The default email type is 3 when TYPE gives no keyword.
            addEmail(type < 0 ? 3 : type, propertyValue, label, prefIsSet);
        } else if(propertyName.equals("X-EVENT")) {
            // ANNIVERSARY maps to 1 and BIRTHDAY to 3. Any other token becomes a type-0 label, and
            // with no TYPE the event type defaults to 2.
            Collection typeList = (Collection)paramMap.get("TYPE");
            int type = -1;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = ((String)i$.next()).toUpperCase();
                    if(typeString.equals("ANNIVERSARY")) {
                        type = 1;
                    } else if(typeString.equals("BIRTHDAY")) {
                        type = 3;
                    } else {
                        if(typeString.startsWith("X-") && type < 0)
                            typeString = typeString.substring(2);
                        type = 0;
                        label = typeString;
                    }
                }
            }
            addEvent(type < 0 ? 2 : type, propertyValue, label);
        } else if(propertyName.equals("BDAY")) {
            // BDAY and X-ANNIVERSARY carry no TYPE handling and map straight to the same integers
            // that BIRTHDAY and ANNIVERSARY give under X-EVENT.
            addEvent(3, propertyValue, null);
        } else if(propertyName.equals("X-ANNIVERSARY")) {
            addEvent(1, propertyValue, null);
        } else if(propertyName.equals("X-SIP")) {
            // HOME maps to 1, WORK to 2, anything else to a type-0 label, and with no keyword the
            // type defaults to 3.
            Collection typeList = (Collection)paramMap.get("TYPE");
            boolean prefIsSet = false;
            int type = -1;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = ((String)i$.next()).toUpperCase();
                    if(typeString.equals("PREF")) {
                        prefIsSet = true;
                    } else if(typeString.equals("HOME")) {
                        type = 1;
                    } else if(typeString.equals("WORK")) {
                        type = 2;
                    } else {
                        if(typeString.startsWith("X-") && type < 0)
                            typeString = typeString.substring(2);
                        type = 0;
                        label = typeString;
                    }
                }
            }
            addSip(type < 0 ? 3 : type, propertyValue, label, prefIsSet);
        } else if(propertyName.equals("ORG")) {
            // Only the preferred flag is taken from TYPE. The token is not upper-cased, so only an
            // exact "PREF" counts.
            Collection typeList = (Collection)paramMap.get("TYPE");
            boolean prefIsSet = false;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = (String)i$.next();
                    prefIsSet = typeString.equals("PREF") ? true : prefIsSet;
                }
            }
            addOrganization(1, propertyValueList, prefIsSet);
        } else if(propertyName.equals("TITLE")) {
            addTitle(propertyValue);
        } else if(propertyName.equals("ROLE") || propertyName.equals("PHOTO") || propertyName.equals("LOGO")) {
            // not handled
        } else if(propertyName.equals("TEL")) {
            // VCardUtils.getPhoneType returns either an Integer type or an object whose text
            // becomes the label with type 0.
            Collection typeList = (Collection)paramMap.get("TYPE");
            Object typeObject = VCardUtils.getPhoneType(typeList, propertyValue);
            int type;
            if(typeObject instanceof Integer) {
                type = ((Integer)typeObject).intValue();
                label = null;
            } else {
                label = typeObject.toString();
                type = 0;
            }
            // PREF is found with an exact, case-sensitive contains on the raw TYPE collection.
            addPhone(type, propertyValue, label, typeList != null && typeList.contains("PREF"));
        } else if(propertyName.equals("X-SKYPE-PSTNNUMBER")) {
            Collection typeList = (Collection)paramMap.get("TYPE");
            // X-SKYPE-PSTNNUMBER always gives a type-7 phone with no label, whatever other TYPE
            // values are present.
            addPhone(7, propertyValue, null, typeList != null && typeList.contains("PREF"));
        } else if(IM_PROTOCOL_MAP.containsKey(propertyName)) {
            // The protocol comes from the property name itself. Its TYPE parameters choose only
            // the IM type, label and preferred flag, and the custom protocol stays null.
            int protocol = ((Integer)IM_PROTOCOL_MAP.get(propertyName)).intValue();
            Collection typeList = (Collection)paramMap.get("TYPE");
            boolean prefIsSet = false;
            int type = -1;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = ((String)i$.next()).toUpperCase();
                    if(typeString.equals("PREF")) {
                        prefIsSet = true;
                    } else if(type < 0) {
                        // only the first type is taken
                        if(typeString.equalsIgnoreCase("HOME")) {
                            type = 1;
                        } else if(typeString.equalsIgnoreCase("WORK")) {
                            type = 2;
                        } else {
                            // Any "X-" prefix is stripped here, because this branch is reached
                            // only while no type has been chosen yet.
                            if(typeString.startsWith("X-"))
                                typeString = typeString.substring(2);
                            type = 0;
                            label = typeString;
                        }
                    }
                }
            }
            // With no usable TYPE keyword, the IM type defaults to 1.
            addIm(protocol, null, type < 0 ? 1 : type, label, propertyValue, prefIsSet);
        } else if(propertyName.equals("X-IM")) {
            // For X-IM the TYPE parameters hold both the IM type and the protocol. With no TYPE,
            // the protocol defaults to 0 and the type to 1.
            Collection typeList = (Collection)paramMap.get("TYPE");
            int type = -1;
            boolean prefIsSet = false;
            int protocol = 0;
            String customProtocol = null;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = ((String)i$.next()).toUpperCase();
                    if(typeString.equals("PREF")) {
                        prefIsSet = true;
                    } else if(typeString.equalsIgnoreCase("HOME")) {
                        type = 1;
                    } else if(typeString.equalsIgnoreCase("WORK")) {
                        type = 2;
                    } else if(typeString.startsWith("X-")) {
                        if(type < 0) {
                            label = typeString.substring(2);
                            type = 0;
                        }
                    } else if(typeString.equals("AIM")) {
                        protocol = 0;
                    } else if(typeString.equals("MSN")) {
                        protocol = 1;
                    } else if(typeString.equals("YAHOO")) {
                        protocol = 2;
                    } else if(typeString.equals("SKYPE")) {
                        protocol = 3;
                    } else if(typeString.equals("QQ")) {
                        protocol = 4;
                    } else if(typeString.equals("GOOGLE_TALK")) {
                        protocol = 5;
                    } else if(typeString.equals("ICQ")) {
                        protocol = 6;
                    } else if(typeString.equals("JABBER")) {
                        protocol = 7;
                    } else if(typeString.equals("NETMEETING")) {
                        protocol = 7;
                    } else {
                        // An unrecognised token becomes the custom protocol with protocol -1. A
                        // later known protocol token resets the protocol number but leaves
                        // customProtocol set. Example: TYPE=HOME,FOO gives type 1, protocol -1 and
                        // custom protocol "FOO".
                        customProtocol = typeString;
                        protocol = -1;
                    }
                }
            }
            addIm(protocol, customProtocol, type < 0 ? 1 : type, label, propertyValue, prefIsSet);
        } else if(propertyName.equals("NOTE")) {
            addNote(propertyValue);
        } else if(propertyName.equals("URL")) {
            // HOMEPAGE, BLOG, PROFILE, HOME, WORK and FTP map to 1 through 6. Any other token
            // becomes a type-0 label, and with no TYPE the website type defaults to 1.
            Collection typeList = (Collection)paramMap.get("TYPE");
            int type = -1;
            if(typeList != null) {
                Iterator i$ = typeList.iterator();
                while(i$.hasNext())  {
                    String typeString = ((String)i$.next()).toUpperCase();
                    if(typeString.equals("HOMEPAGE")) {
                        type = 1;
                    } else if(typeString.equals("BLOG")) {
                        type = 2;
                    } else if(typeString.equals("PROFILE")) {
                        type = 3;
                    } else if(typeString.equals("HOME")) {
                        type = 4;
                    } else if(typeString.equals("WORK")) {
                        type = 5;
                    } else if(typeString.equals("FTP")) {
                        type = 6;
                    } else {
                        if(typeString.startsWith("X-") && type < 0)
                            typeString = typeString.substring(2);
                        type = 0;
                        label = typeString;
                    }
                }
            }
            addWebsite(type < 0 ? 1 : type, propertyValue, label);
        } else if(propertyName.equals("X-PHONETIC-FIRST-NAME")) {
            setPhoneticFirstName(propertyValue);
        } else if(propertyName.equals("X-PHONETIC-MIDDLE-NAME")) {
            setPhoneticMiddleName(propertyValue);
        } else if(propertyName.equals("X-PHONETIC-LAST-NAME")) {
            setPhoneticLastName(propertyValue);
        } else if(propertyName.equals("X-ANDROID-CUSTOM")) {
            // not handled
        }
    }

    public void setDisplayName(String s) {
        displayName = s;
    }

    /**
     * Stores the caller's list itself, and isEmpty treats a non-empty one as content.
     */
    public void setPhotos(ArrayList list) {
        photos = list;
    }

    /**
     * Like the other collection setters, this keeps a reference to the caller's set, so later add
     * helpers change that same set.
     */
    public void setPhoneNumbers(LinkedHashSet set) {
        phoneNumbers = set;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setFirstName(String s) {
        firstName = s;
    }

    public void setEmails(LinkedHashSet set) {
        emails = set;
    }

    public String getSortString() {
        return sortString;
    }

    public void setLastName(String s) {
        lastName = s;
    }

    public void setCompanies(LinkedHashSet set) {
        companies = set;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setMiddleName(String s) {
        middleName = s;
    }

    public void setAddresses(LinkedHashSet set) {
        addresses = set;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPrefix(String s) {
        prefix = s;
    }

    public void setWebsites(LinkedHashSet set) {
        websites = set;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setSuffix(String s) {
        suffix = s;
    }

    public void setIms(LinkedHashSet set) {
        ims = set;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPhoneticFirstName(String s) {
        phoneticFirstName = s;
    }

    public void setEvents(LinkedHashSet set) {
        events = set;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setPhoneticLastName(String s) {
        phoneticLastName = s;
    }

    public void setNotes(LinkedHashSet set) {
        notes = set;
    }

    public String getPhoneticFirstName() {
        return phoneticFirstName;
    }

    public void setPhoneticMiddleName(String s) {
        phoneticMiddleName = s;
    }

    public void setNicknames(LinkedHashSet set) {
        nicknames = set;
    }

    public String getPhoneticLastName() {
        return phoneticLastName;
    }

    public void setSips(LinkedHashSet set) {
        sips = set;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * Returns the live set or null. Changes a caller makes to it change this entry.
     */
    public LinkedHashSet<Phone> getPhoneNumbers() {
        return phoneNumbers;
    }

    public LinkedHashSet getEmails() {
        return emails;
    }

    public LinkedHashSet getCompanies() {
        return companies;
    }

    public LinkedHashSet getAddresses() {
        return addresses;
    }

    public LinkedHashSet getWebsites() {
        return websites;
    }

    public LinkedHashSet getIms() {
        return ims;
    }

    public LinkedHashSet getEvents() {
        return events;
    }

    public LinkedHashSet getNotes() {
        return notes;
    }

    public ArrayList getPhotos() {
        return photos;
    }

    public LinkedHashSet getNicknames() {
        return nicknames;
    }

    public LinkedHashSet getSips() {
        return sips;
    }

    public int getVcardType() {
        return vcardType;
    }

    /**
     * Requires a non-empty display name that matches ignoring case. If this entry has phones, the
     * other must also have phones, and one shared phone by Phone.equals is enough. If this entry
     * has no phones, both entries must pass isEmpty. Example: "Ann" {111,222} equals "ann" {222}.
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof VCardEntry))
            return false;
        VCardEntry another;
        another = (VCardEntry)object;
        if(TextUtils.isEmpty(displayName) || !displayName.equalsIgnoreCase(((VCardEntry) (another)).displayName))
            return false;
        if(!ProtocolUtils.isEmptySet(phoneNumbers)) {
            if(ProtocolUtils.isEmptySet(((VCardEntry) (another)).phoneNumbers)) {
                return false;
            } else {
                Iterator i$ = phoneNumbers.iterator();
                do {
                    if(!i$.hasNext())
                        break;
                    Phone p = (Phone)i$.next();
                    Iterator i = ((VCardEntry) (another)).phoneNumbers.iterator();
                    do {
                        if(!i.hasNext())
                            break;
                        Phone p_other = (Phone)i.next();
                        // Returns as soon as the first matching pair of phones is found. The
                        // remaining phones are not compared.
                        if(p.equals(p_other))
                            return true;
                    } while(true);
                } while(true);
                return false;
            }
        } else {
            // Here both entries need no data in any collection. A phoneless entry that has emails
            // is therefore never equal to anything.
            return isEmpty() && ((VCardEntry) (another)).isEmpty();
        }
    }

    @Override
    public int hashCode() {
        // Case is folded so the hash agrees with equals.
        return VCardUtils.hashIgnoreCase(displayName);
    }

    /**
     * Debug text that combines the account fields, the name parts and each collection's own
     * toString. The values labelled contactId and rawId both come from getDataId.
     */
    @Override
    public String toString() {
        return "contactId:"+getDataId()+", displayName:"+displayName+
            ", {account_name="+ accountName+
            ", account_type="+ accountType+
            ", addresses="+ addresses +
            ", companies="+ companies +
            ", emails="+emails+
            ", events="+events+
            ", firstName="+firstName+
            ", rawId="+getDataId()+
            ", nicknames="+nicknames+
            ", ims="+ims+
            ", lastName="+lastName+
            ", prefix="+prefix+
            ", surfix="+suffix+
            ", middleName="+ middleName+
            ", notes="+notes+
            ", phoneNumbers="+phoneNumbers +
            ", sips="+sips+
            ", websites="+ websites +"}";
    }

    /**
     * Looks only at the collections and photos, not at displayName or the name parts, so an entry
     * holding only an N or FN still counts as empty.
     */
    public boolean isEmpty() {
        return ProtocolUtils.isEmptySet(nicknames) && ProtocolUtils.isEmptySet(phoneNumbers) && ProtocolUtils.isEmptySet(emails) && ProtocolUtils.isEmptySet(sips) && ProtocolUtils.isEmptySet(companies) && ProtocolUtils.isEmptySet(addresses) && ProtocolUtils.isEmptySet(websites) && ProtocolUtils.isEmptySet(ims) && ProtocolUtils.isEmptySet(events) && ProtocolUtils.isEmptySet(notes) && ProtocolUtils.isEmptyList(photos);
    }

}
