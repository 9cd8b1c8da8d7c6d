/*
 * Flattens one parsed ezvcard VCard into a fixed-position String array of label and value slots,
 * filling the caller's array in place and returning it. writeData2 drives everything. It may first
 * save photos to disk, then copies names, categories and notes, then walks the card's raw extended
 * properties for related people, anniversaries, instant-messaging ids and extra phone types. After
 * that it handles birthday, addresses, phones, URLs, organizations, emails, titles, nicknames,
 * roles, gender, hobbies, formatted names and photo URLs. Many slots hold several values joined
 * with " ::: ", with each label in the slot just before its value, and because later steps read or
 * overwrite earlier slots, the call order inside writeData2 shapes the result.
 */
package code;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.FreeBusyUrl;
import ezvcard.property.Gender;
import ezvcard.property.Hobby;
import ezvcard.property.Language;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.StringTokenizer;

/**
 * Holds only static helpers, and they share no state beyond the array passed through them, so each
 * contact is converted by one writeData2 call.
 */
public class ConvertGoogleCSV
{
    static SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Writes into data and returns the same array, so the caller must size it for index 138, the
     * highest slot written here. path is used only when Main_Frame.profilePicture is true, as the
     * folder for saved photos. Existing non-null slots are sometimes appended to with " ::: "
     * rather than replaced, so a reused array carries values over.
     */
    static String[] writeData2(VCard vCard, String path, String[] data) {
        StringJoiner valueToJoin = null;
        // Runs before the final photo step at the end of this method, which only fills data[27]
        // when it is still null, so saved file paths take priority over photo URLs.
        if (Main_Frame.profilePicture) {
            processProfilePicture(vCard, path, data);
        }
        processStructuredNames(vCard, data);
        processCategories(vCard, data);
        processNotes(vCard, data);
        // Builds initials from the first characters of data[45], data[79] and data[73], joined
        // with dots: "Ann", "Bo" and "Cy" give "A.B.C". It runs before the phone and address steps
        // below write those slots, so it reads whatever they held on entry. When data[45] is null
        // but the others are set, the result starts with a dot, for example ".B.C".
        final StringBuilder initialsFieldValue = new StringBuilder();
        if (data[45] != null) {
        	initialsFieldValue.append(data[45].charAt(0));
        }
        if (data[79] != null) {
        	initialsFieldValue.append(".").append(data[79].charAt(0));
        }
        if (data[73] != null) {
        	initialsFieldValue.append(".").append(data[73].charAt(0));
        }
        if (initialsFieldValue.length() > 0) {
            data[10] = initialsFieldValue.toString();
        }
        // A null list from the card is treated as empty, so the loop and processRelatedNames below
        // can iterate without a check.
        final List<RawProperty> rawProperties = Optional.ofNullable(vCard.getExtendedProperties()).orElse(Collections.emptyList());
        // The two joiners grow in step, one service name and one id per instant-messaging
        // property, so the nth service lines up with the nth id.
        final StringJoiner joinIM1Service = new StringJoiner(" ::: ");
        final StringJoiner joinIM1Value = new StringJoiner(" ::: ");
        for (final RawProperty rawProperty : rawProperties) {
            final String propName = rawProperty.getPropertyName();
            final String propValue = rawProperty.getValue();
            // Dispatches on the name's hash. Each case confirms the match with equals because
            // distinct names can share a hash. A failed check, or a name with no case, breaks out
            // to handlePhoneNumbers, while every recognised name ends in continue and skips it.
            switch (propName.hashCode()) {
                case 336890540: {
                    if (!propName.equals("X-MS-ASSISTANT")) {
                        break;
                    }
                    data[107] = "Assistant";
                    data[108] = propValue;
                    continue;
                }
                case 1153725799: {
                    if (!propName.equals("X-MS-SPOUSE")) {
                        break;
                    }
                    data[109] = "Spouse";
                    data[110] = propValue;
                    continue;
                }
                case -55261445: {
                    if (!propName.equals("X-MS-MANAGER")) {
                        break;
                    }
                    data[111] = "Manager";
                    data[112] = propValue;
                    continue;
                }
                // Related names are consumed here only so that handlePhoneNumbers does not see
                // them. processRelatedNames pairs them with their group labels after the loop.
                case -1058351437: {
                    if (!propName.equals("X-ABRELATEDNAMES")) {
                        break;
                    }
                    continue;
                }
                case 1013106654: {
                    if (!propName.equals("X-MS-ANNIVERSARY")) {
                        break;
                    }
                    data[137] = "Anniversary";
                    data[138] = formatAnniversaryDate(propValue);
                    continue;
                }
                case 1955384932: {
                    if (!propName.equals("X-ABDATE")) {
                        break;
                    }
                    // An X-ABDATE counts as an anniversary only when the property right after it
                    // in the list has the value "Anniversary". Other dates are dropped.
                    if (isAnniversary(rawProperties, rawProperty)) {
                        data[137] = "Anniversary";
                        data[138] = formatAnniversaryDate(propValue);
                        continue;
                    }
                    continue;
                }
                case -2136768255: {
                    if (!propName.equals("X-SKYPE")) {
                        break;
                    }
                    // For example, X-SKYPE "a" followed by X-AIM "b" ends as data[36] = "Skype :::
                    // Aim" and data[37] = "a ::: b".
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("Skype");
                    continue;
                }
                case 82687091: {
                    if (!propName.equals("X-MSN")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("MSN");
                    continue;
                }
                case -2082902599: {
                    if (!propName.equals("X-JABBER")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("Jabber");
                    continue;
                }
                case 82675248: {
                    if (!propName.equals("X-AIM")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("Aim");
                    continue;
                }
                case 82682754: {
                    if (!propName.equals("X-ICQ")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("ICQ");
                    continue;
                }
                case 2147361726: {
                    if (!propName.equals("X-GTALK")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("googleTalk");
                    continue;
                }
                case 2667445: {
                    if (!propName.equals("X-QQ")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("QQ");
                    continue;
                }
                case -2131541397: {
                    if (!propName.equals("X-YAHOO")) {
                        break;
                    }
                    joinIM1Value.add(propValue);
                    joinIM1Service.add("Yahoo!");
                    continue;
                }
            }
            handlePhoneNumbers(rawProperty, data);
        }
        // Runs after the switch, so a related name lands in the same pairs from 107 that the
        // assistant, spouse and manager cases may already have filled, and is appended to them
        // with " ::: ".
        processRelatedNames(rawProperties, data);
        if (joinIM1Service.length() > 0) {
            data[36] = joinIM1Service.toString();
            data[37] = joinIM1Value.toString();
        }
        // This local shadows the static smd field. The birthday is written as day-month-year, so 5
        // March 1990 becomes "05-03-1990".
        final SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");
        try
        {
            if (vCard.getBirthday() != null && vCard.getBirthday().getDate() != null)
            {
                data[14] = smd.format(vCard.getBirthday().getDate());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            final List<Address> addresses = vCard.getAddresses();
            for (final Address address : addresses)
            {
            	// Matches on the printed list of TYPE values, for example "[WORK]". WORK picks
            	// base slot 72, HOME picks 81, and anything else picks 90. Offsets from the base
            	// are fixed: +1 full address, +2 street, +3 locality, +4 PO box, +5 region, +6
            	// postal code, +7 country and +8 extended address.
            	final String type = address.getParameters().get("TYPE").toString();
            	final int baseIndex = (type.contains("WORK"))?72:(type.contains("HOME"))?81:90;
            	data[baseIndex] = (type.contains("WORK"))?"Work":(type.contains("HOME"))?"Home":"Other";
                processAddressComponent(address.getLocalities(), data, baseIndex + 3);
                processAddressComponent(address.getCountries(), data, baseIndex + 7);
                processAddressComponent(address.getPoBoxes(), data, baseIndex + 4);
                processAddressComponent(address.getPostalCodes(), data, baseIndex + 6);
                processAddressComponent(address.getRegions(), data, baseIndex + 5);
                processAddressComponent(address.getExtendedAddresses(), data, baseIndex + 8);
                processAddressComponent(address.getStreetAddresses(), data, baseIndex + 2);
                // Must follow the component writes, since it joins whatever slots +2 to +8 now
                // hold, including any left by an earlier address of the same type.
                buildFullAddress(data, baseIndex);
            }
        }
        catch (Exception e)
        {
            // A failure in any address, such as one without a TYPE parameter, stops the remaining
            // addresses, but slots already written stay.
            e.printStackTrace();
        }
        List<Telephone> telephones = null;
        try
        {
            telephones = vCard.getTelephoneNumbers();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        for (final Telephone telephone : telephones)
        {
            // Tests run on the printed TYPE list in a fixed order. The fax pairs come first
            // because "HOME, FAX" also contains "HOME". The matches are case- and order-sensitive,
            // so "WORK, FAX" reaches the work fax branch while a list printed as "FAX, WORK" falls
            // to the WORK branch. Repeated numbers of one kind are appended with " ::: ".
            final String type = telephone.getParameters().get("TYPE").toString();
            final String phoneText = telephone.getText();
            if (type.contains("WORK, FAX"))
            {
                // These slots may already hold a value from handlePhoneNumbers, for example
                // "Assistant" in data[50]. The label is replaced, but the number is appended after
                // the existing value.
                data[48] = "workFax";
                data[49] = ((data[49] == null) ? phoneText : (data[49] + " ::: " + phoneText));
            }
            else if (type.contains("HOME, FAX"))
            {
                data[50] = "homeFax";
                data[51] = ((data[51] == null) ? phoneText : (data[51] + " ::: " + phoneText));
            }
            else if (type.contains("HOME"))
            {
                data[38] = "Home";
                data[39] = ((data[39] == null) ? phoneText : (data[39] + " ::: " + phoneText));
            }
            else if (type.contains("WORK"))
            {
                data[40] = "Work";
                data[41] = ((data[41] == null) ? phoneText : (data[41] + " ::: " + phoneText));
            }
            else if (type.contains("CELL") || telephone.getTypes().contains(TelephoneType.CELL))
            {
                data[42] = "Mobile";
                data[43] = ((data[43] == null) ? phoneText : (data[43] + " ::: " + phoneText));
            }
            else if (type.contains("MAIN"))
            {
                data[44] = "Main";
                data[45] = ((data[45] == null) ? phoneText : (data[45] + " ::: " + phoneText));
            }
            else if (type.contains("PAGER"))
            {
                data[46] = "Pager";
                data[47] = ((data[47] == null) ? phoneText : (data[47] + " ::: " + phoneText));
            }
            else if (type.contains("other"))
            {
                data[54] = "Other";
                data[55] = ((data[55] == null) ? phoneText : (data[55] + " ::: " + phoneText));
            }
            else if (type.contains("googleVoice"))
            {
                data[52] = "Google Voice";
                data[53] = ((data[53] == null) ? phoneText : (data[53] + " ::: " + phoneText));
            }
            else if (telephone.getGroup() == null)
            {
                data[54] = "Other";
                data[55] = ((data[55] == null) ? phoneText : (data[55] + " ::: " + phoneText));
            }
            else
            {
                // Grouped numbers take their fax label from a raw property of the same group
                for (final RawProperty rawProperty : vCard.getExtendedProperties())
                {
                    // Numbers whose label is neither "Home Fax" nor "Work Fax" are dropped. The
                    // equality checks skip a number already stored as the slot's only value, which
                    // stops repeated raw properties of the same group from adding it twice.
                    if (rawProperty != null && rawProperty.getGroup() != null && rawProperty.getGroup().equals(telephone.getGroup()))
                    {
                        if (rawProperty.getValue().equalsIgnoreCase("Home Fax"))
                        {
                            data[50] = "homeFax";
                            if (data[51] != null && data[51].equals(phoneText))
                            {
                                continue;
                            }
                            data[51] = ((data[51] == null) ? phoneText : (data[51] + " ::: " + phoneText));
                        }
                        else
                        {
                            if (!rawProperty.getValue().equalsIgnoreCase("Work Fax"))
                            {
                                continue;
                            }
                            data[48] = "workFax";
                            if (data[49] != null && data[49].equals(phoneText))
                            {
                                continue;
                            }
                            data[49] = ((data[49] == null) ? phoneText : (data[49] + " ::: " + phoneText));
                        }
                    }
                }
            }
        }
        List<Url> urls = null;
        try
        {
            urls = vCard.getUrls();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        for (final Url url : urls)
        {
            // URLs share two label/value pairs, 125/126 and 127/128. The first URL fills the first
            // pair and the second fills the second. Later ones are appended to the pair with fewer
            // entries, and ties go to the first pair.
            if (url.getParameters().get("TYPE").toString().contains("WORK"))
            {
                if (data[125] == null)
                {
                    data[125] = "Work";
                    data[126] = url.getValue();
                }
                else if (data[127] == null)
                {
                    data[127] = "Work";
                    data[128] = url.getValue();
                }
                else
                {
                    // StringTokenizer treats each ':' as a delimiter and drops empty tokens, so
                    // the count equals the number of joined entries. For example, "Work ::: Home"
                    // gives 2 and "Work" gives 1, so the next URL goes to the 127/128 pair.
                    StringTokenizer stToken1 = new StringTokenizer(data[125], ":::");
                    int st1 = stToken1.countTokens();
                    stToken1 = new StringTokenizer(data[127], ":::");
                    int st2 = stToken1.countTokens();
                    if (st1 > st2)
                    {
                        data[127] += " ::: Work";
                        data[128] += " ::: ";
                        data[128] += url.getValue();
                    }
                    else
                    {
                        data[125] += " ::: Work";
                        data[126] += " ::: ";
                        data[126] += url.getValue();
                    }
                }
            }
            else if (url.getParameters().get("TYPE").toString().contains("HOME"))
            {
                if (data[125] == null)
                {
                    data[125] = "Home";
                    data[126] = url.getValue();
                }
                else if (data[127] == null)
                {
                    data[127] = "Home";
                    data[128] = url.getValue();
                }
                else
                {
                    StringTokenizer stToken1 = new StringTokenizer(data[125], ":::");
                    int st1 = stToken1.countTokens();
                    stToken1 = new StringTokenizer(data[127], ":::");
                    int st2 = stToken1.countTokens();
                    if (st1 > st2)
                    {
                        data[127] += " ::: Home";
                        data[128] += " ::: ";
                        data[128] += url.getValue();
                    }
                    else
                    {
                        data[125] += " ::: Home";
                        data[126] += " ::: ";
                        data[126] += url.getValue();
                    }
                }
            }
            else
            {
                // A URL typed neither WORK nor HOME takes its label from each raw property in its
                // group. Every matching property adds one label/value entry, using the same
                // fill-then-balance rule as above.
                for (final RawProperty rawProperty : rawProperties)
                {
                    if (rawProperty.getGroup() != null)
                    {
                        try
                        {
                            // Any exception thrown here is printed and only that raw property is
                            // skipped, so the remaining properties are still tried.
                            if (!url.getGroup().equals(rawProperty.getGroup()))
                            {
                                continue;
                            }
                            // Apple-style labels are wrapped as _$!<Label>!$_
                            if (data[125] == null)
                            {
                                String temp = rawProperty.getValue();
                                if (temp.contains("_$!<"))
                                {
                                    // Cuts four characters from each end, so "_$!<HomePage>!$_"
                                    // becomes "HomePage".
                                    temp = temp.substring(4, temp.length() - 4);
                                    data[125] = temp;
                                    data[126] = url.getValue();
                                    continue;
                                }
                                data[125] = rawProperty.getValue();
                                data[126] = url.getValue();
                            }
                            else if (data[127] == null)
                            {
                                String temp = rawProperty.getValue();
                                if (temp.contains("_$!<"))
                                {
                                    temp = temp.substring(4, temp.length() - 4);
                                    data[127] = temp;
                                    data[128] = url.getValue();
                                    continue;
                                }
                                data[127] = rawProperty.getValue();
                                data[128] = url.getValue();
                            }
                            else
                            {
                                final StringTokenizer stToken2 = new StringTokenizer(data[125], ":::");
                                final int st3 = stToken2.countTokens();
                                final StringTokenizer stToken3 = new StringTokenizer(data[127], ":::");
                                final int st4 = stToken3.countTokens();
                                if (st3 > st4)
                                {
                                    String temp = rawProperty.getValue();
                                    if (temp.contains("_$!<"))
                                    {
                                        temp = temp.substring(4, temp.length() - 4);
                                        data[127] += " ::: ";
                                        data[127] += temp;
                                    }
                                    else
                                    {
                                        data[127] += " ::: ";
                                        data[127] += temp;
                                    }
                                    data[128] += " ::: ";
                                    data[128] += url.getValue();
                                }
                                else
                                {
                                    String temp = rawProperty.getValue();
                                    if (temp.contains("_$!<"))
                                    {
                                        temp = temp.substring(4, temp.length() - 4);
                                        data[125] += " ::: ";
                                        data[125] += temp;
                                    }
                                    else
                                    {
                                        data[125] += " ::: ";
                                        data[125] += temp;
                                    }
                                    data[126] += " ::: ";
                                    data[126] += url.getValue();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        List<Organization> orgs = null;
        try
        {
            orgs = vCard.getOrganizations();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        for (final Organization organization : orgs)
        {
            // The first value goes to data[100] and the second to data[103]. With several
            // organizations, the last one's values overwrite earlier ones.
            final List<String> orgsValue = organization.getValues();
            if (orgsValue.size() > 0)
            {
                data[100] = orgsValue.get(0);
            }
            if (orgsValue.size() > 1)
            {
                data[103] = orgsValue.get(1);
            }
        }
        List<Email> emails = null;
        try
        {
            emails = vCard.getEmails();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        for (final Email email : emails)
        {
            // Branch order matters because the matches are substring tests on the printed TYPE
            // list. The lowercase "pref" form is taken as Home, while "PREF, INTERNET" is labelled
            // Work in the same first pair 29/30.
            if (email.getParameters().get("TYPE").toString().contains("HOME, pref, INTERNET"))
            {
                data[29] = "Home";
                data[30] = email.getValue();
            }
            else if (email.getParameters().get("TYPE").toString().contains("WORK, INTERNET"))
            {
                data[31] = "Work";
                data[32] = email.getValue();
            }
            else if (email.getParameters().get("TYPE").toString().contains("PREF, INTERNET"))
            {
                data[29] = "Work";
                data[30] = email.getValue();
            }
            else
            {
                // Addresses carrying a TLX type are never copied.
                if (email.getParameters().get("TYPE").toString().contains("TLX"))
                {
                    continue;
                }
                // A home address keeps a Work label already in the first pair by moving itself to
                // the second pair. Otherwise it takes, or overwrites, the first pair.
                if (email.getParameters().get("TYPE").toString().contains("INTERNET, HOME"))
                {
                    if (data[29] == null)
                    {
                        data[29] = "Home";
                        data[30] = email.getValue();
                    }
                    else if (data[29].equals("Work"))
                    {
                        data[31] = "Home";
                        data[32] = email.getValue();
                    }
                    else
                    {
                        data[29] = "Home";
                        data[30] = email.getValue();
                    }
                }
                else if (email.getParameters().get("TYPE").toString().contains("INTERNET, WORK"))
                {
                    data[31] = "Work";
                    data[32] = email.getValue();
                }
                else if (email.getParameters().get("TYPE").toString().contains("INTERNET"))
                {
                    // Plain internet addresses all collect in data[34], joined with " ::: ".
                    data[33] = "Other";
                    if (data[34] == null)
                    {
                        data[34] = email.getValue();
                    }
                    else
                    {
                        data[34] = data[34] + " ::: " + email.getValue();
                    }
                }
                else if (email.getTypes().contains(EmailType.HOME))
                {
                    data[29] = "Home";
                    data[30] = email.getValue();
                }
                else if (email.getTypes().contains(EmailType.WORK))
                {
                    data[31] = "Work";
                    data[32] = email.getValue();
                }
                else if (data[32] == null)
                {
                    data[32] = email.getValue();
                }
                else if (data[34] != null)
                {
                    data[34] = data[34] + " ::: " + email.getValue();
                }
                else
                {
                    data[34] = email.getValue();
                }
            }
        }
        List<FreeBusyUrl> freeBusyUrls = null;
        try
        {
            freeBusyUrls = vCard.getFbUrls();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final FreeBusyUrl values : freeBusyUrls)
        {
            valueToJoin.add(values.getValue());
        }
        List<Title> titles = null;
        try
        {
            titles = vCard.getTitles();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final Title title : titles)
        {
            valueToJoin.add(title.getValue());
        }
        // Written even when the card has no titles, leaving an empty string in data[102]. Several
        // titles are joined with spaces.
        data[102] = valueToJoin.toString();
        List<Nickname> nickNames = null;
        try
        {
            nickNames = vCard.getNicknames();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final Nickname nickName : nickNames)
        {
            // Every value of every nickname property is space-joined, so nicknames "Al" and "Bo"
            // on two properties become "Al Bo".
            final List<String> values = nickName.getValues();
            for (final String value : values)
            {
                valueToJoin.add(value);
            }
        }
        if (nickNames.size() > 0)
        {
            data[11] = valueToJoin.toString();
        }
        List<Role> roles = null;
        try
        {
            roles = vCard.getRoles();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final Role role : roles)
        {
            valueToJoin.add(role.getValue());
        }
        if (roles.size() > 0)
        {
            data[20] = valueToJoin.toString();
        }
        Gender gender = null;
        try
        {
            gender = vCard.getGender();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (gender != null)
        {
        	// Exactly one of the Gender checks is expected to hold, and the first match sets the
        	// label in data[15].
        	if (gender.isMale()) {
        		data[15] = "Male";
        	} else if (gender.isFemale()) {
        		data[15] = "Female";
        	} else if (gender.isNone()) {
        		data[15] = "None";
        	} else if(gender.isOther()) {
        		data[15] = "Other";
        	} else if(gender.isUnknown()) {
        		data[15] = "Unknown";
        	}
        }
        else
        {
            try
            {
                // Used only when the card has no GENDER property: 1 maps to Female and 2 to Male,
                // and any other number leaves data[15] untouched. A value that is not an integer,
                // or any other failure in the lookup, only prints its message to stderr.
                switch (Integer.parseInt(vCard.getExtendedProperty("X-WAB-GENDER").getValue()))
                {
                    case 1: {
                        data[15] = "Female";
                        break;
                    }
                    case 2: {
                        data[15] = "Male";
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                System.err.println(e.getMessage());
            }
        }
        List<Hobby> hobbies = null;
        try
        {
            hobbies = vCard.getHobbies();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final Hobby hobby : hobbies)
        {
            valueToJoin.add(hobby.getValue());
        }
        if (hobbies.size() > 0)
        {
            data[21] = valueToJoin.toString();
        }
        List<Language> languages = null;
        try
        {
            languages = vCard.getLanguages();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final Language language : languages)
        {
            valueToJoin.add(language.getValue());
        }
        languages.size();
        List<FormattedName> formattedNames = null;
        try
        {
            formattedNames = vCard.getFormattedNames();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (final FormattedName formattedName : formattedNames)
        {
            valueToJoin.add(formattedName.getValue());
        }
        if (formattedNames.size() > 0 && valueToJoin.toString() != null)
        {
            // Replaces data[0] with all formatted names space-joined.
            data[0] = valueToJoin.toString();
        }
        List<Photo> photos = null;
        try {
            photos = vCard.getPhotos();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only when the photo-saving step did not fill data[27]. Only photos given by URL
        // contribute, so a card whose photos are all embedded data leaves an empty string here.
        if (photos.size() > 0 && data[27] == null) {
            final StringJoiner joinString = new StringJoiner(" ::: ");
            for (final Photo photo : photos) {
                if (photo.getUrl() != null) {
                    joinString.add(photo.getUrl());
                }
            }
            data[27] = joinString.toString();
        }
        return data;
    }
    /**
     * Saves every photo under path and records each saved file path in data[27], separated by
     * CRLF. Any failure for a photo replaces the whole slot with "No Attachment", and a later
     * success is appended after that text. Errors outside the loop, such as a card with no
     * structured name, also end in "No Attachment".
     */
    private static void processProfilePicture(final VCard vCard, final String path, final String[] data) {
        try {
            final List<Photo> photos = vCard.getPhotos();
            if (photos.isEmpty()) {
                return;
            }
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            // The file name comes from the card's given name, with "vCard_image" used when that is
            // null.
            final String attachFileName = Optional.ofNullable(vCard.getStructuredName().getGiven()).orElse("vCard_image");
            for (final Photo photo : photos) {
                try {
                    final String imagePath = generateUniqueFilePath(path, attachFileName, photo.getType());
                    if (photo.getUrl() != null) {
                        // downloadProfile reports its own errors without throwing, so the path is
                        // recorded in data[27] even when the download did not complete.
                        downloadProfile(photo.getUrl(), imagePath);
                    }
                    else {
                        try (final OutputStream out = new FileOutputStream(imagePath)) {
                            out.write(photo.getData());
                        }
                    }
                    data[27] = ((data[27] == null) ? imagePath : (data[27] + "\r\n" + imagePath));
                }
                catch (Exception ex) {
                    data[27] = "No Attachment";
                }
            }
        }
        catch (Exception e) {
            data[27] = "No Attachment";
        }
    }
    /**
     * Copies the URL's stream into the file in 1024-byte chunks until read returns -1. Any
     * failure, whether opening the URL, creating the file or reading, is printed and not rethrown.
     */
    public static void downloadProfile(final String urlLink, final String path) {
        try {
            final URL url = new URL(urlLink);
            final BufferedInputStream bis = new BufferedInputStream(url.openStream());
            final File file = new File(path);
            final FileOutputStream fis = new FileOutputStream(file);
            final byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = bis.read(buffer, 0, 1024)) != -1) {
                fis.write(buffer, 0, count);
            }
            fis.close();
            bis.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The extension is the photo's type in lower case, or "jpg" when the type is unknown. Numbered
     * names are tried until one is free: if "Ann.jpg" exists the result is "Ann(1).jpg", then
     * "Ann(2).jpg".
     */
    private static String generateUniqueFilePath(final String path, final String baseName, final String type) {
        final String extension = (type != null) ? type.toLowerCase() : "jpg";
        File img = new File(path, baseName + "." + extension);
        int i = 1;
        while (img.exists()) {
            img = new File(path, baseName + "(" + i++ + ")." + extension);
        }
        // The base name comes from the card, so a name containing path separators or ".." could
        // point outside path. Such a name is refused, and the exception lands in the caller's
        // per-photo catch.
        if (!isInsideFolder(new File(path, "."), img)) {
            throw new IllegalArgumentException("Image file name leaves the output folder: " + img.getPath());
        }
        return img.getAbsolutePath();
    }
    private static boolean isInsideFolder(final File folder, final File file) {
        try {
            // Canonical paths resolve "." and ".." segments before comparison. A file equal to the
            // folder itself is rejected, and a failure to resolve either path counts as outside.
            final java.nio.file.Path base = folder.getCanonicalFile().toPath();
            final java.nio.file.Path target = file.getCanonicalFile().toPath();
            return target.startsWith(base) && !target.equals(base);
        }
        catch (IOException e) {
            return false;
        }
    }
    private static void processStructuredNames(final VCard vCard, final String[] data) {
        final List<StructuredName> structureNames = vCard.getStructuredNames();
        if (structureNames.isEmpty()) {
            return;
        }
        // Only the first structured name is used. Given, additional, family, suffix and prefix
        // parts go to slots 1, 2, 3, 9 and 8.
        final StructuredName structuredName = structureNames.get(0);
        data[1] = structuredName.getGiven();
        data[3] = structuredName.getFamily();
        data[2] = String.join(" ", structuredName.getAdditionalNames());
        data[9] = String.join(" ", structuredName.getSuffixes());
        data[8] = String.join(" ", structuredName.getPrefixes());
        // Only nulls are dropped, and empty lists join to "", which is kept. So given "Ann",
        // family "Lee" and no additional names or suffixes give "Ann  Lee ", with a double and a
        // trailing space.
        data[24] = String.join(" ", Arrays.asList(data[1], data[2], data[3], data[9]).stream().filter(Objects::nonNull).toArray(String[]::new));
    }
    private static void processCategories(final VCard vCard, final String[] data) {
        final List<Categories> cats = vCard.getCategoriesList();
        if (cats.isEmpty()) {
            return;
        }
        final StringJoiner strValue = new StringJoiner(" ::: ");
        for (final Categories categories : cats) {
            // Every value of every CATEGORIES property goes into one " ::: " joined string in
            // data[28].
            categories.getValues().forEach(strValue::add);
        }
        data[28] = strValue.toString();
    }
    private static void processNotes(final VCard vCard, final String[] data) {
        final List<Note> notes = vCard.getNotes();
        if (notes.isEmpty()) {
            return;
        }
        int indexForCustom = 129;
        for (final Note note : notes) {
            // Notes are split on any line-break style. A line containing a colon contributes the
            // trimmed text after its first colon to the next free slot from 129 to 136, so "Team:
            // Blue" stores "Blue". Beyond eight such lines the rest are dropped. Other lines are
            // space-joined into data[25].
            final String[] lines = note.getValue().split("\r\n|\r|\n");
            for (final String line : lines) {
                if (line.contains(":")) {
                    final String[] parts = line.split(":", 2);
                    // These slots are later overwritten by any CUSTOM1 to CUSTOM4 phone types that
                    // handlePhoneNumbers finds in the raw-property loop.
                    if (indexForCustom <= 136) {
                        data[indexForCustom++] = parts[1].trim();
                    }
                }
                else {
                    data[25] = (data[25] == null) ? line : data[25] + " " + line;
                }
            }
        }
    }
    /**
     * Pairs each grouped X-ABRELATEDNAMES value with the values of the other properties in its
     * group. For example, group item1 with related name "Alex" and label "_$!<Sister>!$_" gives
     * data[107] = "Sister" and data[108] = "Alex".
     */
    private static void processRelatedNames(final List<RawProperty> rawProperties, final String[] data) {
        int relationIndex = 107;
        for (final RawProperty rawProperty : rawProperties) {
            if ("X-ABRELATEDNAMES".equals(rawProperty.getPropertyName())) {
                for (final RawProperty otherProperty : rawProperties) {
                    // The inner loop also visits the name property itself, but its equal value
                    // excludes it. Ungrouped related names are never paired.
                    if (rawProperty.getGroup() != null && rawProperty.getGroup().equals(otherProperty.getGroup()) && !rawProperty.getValue().equals(otherProperty.getValue())) {
                        // Pairs step by two from 107/108 up to 123/124, nine pairs in all. A tenth
                        // relation wraps back to 107 and is appended there with " ::: ".
                        if (relationIndex > 123) {
                            relationIndex = 107;
                        }
                        final String tempForRelation = otherProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                        data[relationIndex] = ((data[relationIndex] == null) ? tempForRelation : (data[relationIndex] + " ::: " + tempForRelation));
                        data[relationIndex + 1] = ((data[relationIndex + 1] == null) ? rawProperty.getValue() : (data[relationIndex + 1] + " ::: " + rawProperty.getValue()));
                        relationIndex += 2;
                    }
                }
            }
        }
    }
    private static boolean isAnniversary(final List<RawProperty> rawProperties, final RawProperty rawProperty) {
        // indexOf finds the first equal element, and a date that is last in the list is never an
        // anniversary.
        final int index = rawProperties.indexOf(rawProperty);
        return index + 1 < rawProperties.size() && "Anniversary".equals(rawProperties.get(index + 1).getValue());
    }
    private static String formatAnniversaryDate(final String date) {
        // A date without separators is read as year, month and day in eight digits, so "20200315"
        // becomes "15-03-2020". Values with "-" or "/" are returned unchanged.
        if (!date.contains("-") && !date.contains("/")) {
            return date.substring(6, 8) + "-" + date.substring(4, 6) + "-" + date.substring(0, 4);
        }
        return date;
    }
    /**
     * Receives only raw properties the switch in writeData2 did not consume, and the first
     * matching TYPE substring wins. Each match overwrites its pair instead of appending. Several
     * pairs (44/45, 50/51, 52/53, 54/55) are shared with the telephone step that runs later, which
     * relabels them and appends its numbers after these.
     */
    private static void handlePhoneNumbers(final RawProperty rawProperty, final String[] data) {
        // A raw property without a TYPE parameter makes this line throw, and the exception leaves
        // writeData2.
        final String type = rawProperty.getParameters().get("TYPE").toString();
        if (type.contains("ASSISTANT")) {
            data[50] = "Assistant";
            data[51] = rawProperty.getValue();
        }
        else if (type.contains("VOICE, COMPANY")) {
            data[60] = "Company Main";
            data[61] = rawProperty.getValue();
        }
        else if (type.contains("VOICE, CALLBACK")) {
            data[52] = "Callback";
            data[53] = rawProperty.getValue();
        }
        else if (type.contains("VOICE, RADIO")) {
            data[44] = "Radio";
            data[45] = rawProperty.getValue();
        }
        else if (type.contains("TTYTDD")) {
            data[54] = "TTY/TDD";
            data[55] = rawProperty.getValue();
        }
        else if (type.contains("CUSTOM1")) {
            data[129] = "CUSTOM1";
            data[130] = rawProperty.getValue();
        }
        else if (type.contains("CUSTOM2")) {
            data[131] = "CUSTOM2";
            data[132] = rawProperty.getValue();
        }
        else if (type.contains("CUSTOM3")) {
            data[133] = "CUSTOM3";
            data[134] = rawProperty.getValue();
        }
        else if (type.contains("CUSTOM4")) {
            data[135] = "CUSTOM4";
            data[136] = rawProperty.getValue();
        }
    }
    
    /**
     * A null or empty component list leaves the slot as it was. Several values, such as two street
     * lines, are space-joined.
     */
    private static void processAddressComponent(final List<String> components, final String[] data, final int index) {
        if (components != null && !components.isEmpty()) {
            data[index] = String.join(" ", components);
        }
    }
    
    /**
     * Joins the non-null slots from base+2 to base+8 in slot order, street first and extended
     * address last, and always writes base+1. For example, with base 81, street "1 High St" and
     * locality "Leeds", data[82] becomes "1 High St Leeds".
     */
    private static void buildFullAddress(final String[] data, final int baseIndex) {
        final StringJoiner fullAddress = new StringJoiner(" ");
        for (int i = 2; i <= 8; ++i) {
            if (data[baseIndex + i] != null) {
                fullAddress.add(data[baseIndex + i]);
            }
        }
        data[baseIndex + 1] = fullAddress.toString();
    }
}
