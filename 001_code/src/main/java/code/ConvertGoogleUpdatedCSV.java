/*
 * Flattens one ezvcard VCard into a caller-supplied String array, where each fixed index stands
 * for one output column, and can save the card's photos to a folder along the way. writeData2 runs
 * a fixed sequence of sections over the card: photos, names, categories, notes, extended
 * properties, birthday, addresses, telephones, URLs, organizations, titles, emails, nicknames,
 * gender, hobbies and formatted names. It calls downloadProfile for photos given by URL. Several
 * slots are written by more than one section, so the order of sections decides which value
 * survives, and some sections read slots filled earlier. The array is changed in place and
 * returned, and it needs at least 105 entries to hold the fixed indices used.
 */
package code;

import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.parameter.VCardParameters;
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Holds only static members, so callers use it as a namespace and never implement it.
 */
interface ConvertGoogleUpdatedCSV {
    /**
     * Day-month-year pattern with dashes; for example, 5 March 2021 formats as "05-03-2021".
     * writeData2 builds its own local formatter with the same pattern for the birthday column.
     */
    public static final SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Fills data from vCard and returns the same array. Slots the card has nothing for keep
     * whatever the caller put there, and in a few places that earlier content is read or extended.
     * path is the folder for exported photos and is only used when profile pictures are enabled.
     */
    public static String[] writeData2(VCard vCard, String path, String[] data) {
        // Shared scratch joiner that each section replaces with a fresh instance before joining
        // its own values.
        StringJoiner valueToJoin = null;
        // Photo export runs only when the Main_Frame.profilePicture flag is set; otherwise the
        // photo column is filled near the end of the method from photo URLs.
        if (Main_Frame.profilePicture) {
            try {
                List<Photo> photos = vCard.getPhotos();
                // Base name for exported images: the given name, or "vCard_image" when the
                // structured name has no given part. A card without any structured name throws
                // here, and the outer catch records "No Attachment".
                String attachFileName = "vCard_image";
                if (vCard.getStructuredName().getGiven() != null) {
                    attachFileName = vCard.getStructuredName().getGiven();
                }

                // The output folder is created only when the card has at least one photo, so cards
                // without photos leave the disk untouched.
                if (photos.size() > 0) {
                    if (!new File(path).exists()) {
                        new File(path).mkdirs();
                    }


                }
                // Each photo is handled in its own try block. A failure sets the column to "No
                // Attachment", replacing any paths collected for earlier photos, and the loop then
                // goes on to the next photo.
                for (Photo photo : photos) {
                    try {
                        // A photo with a URL is downloaded into a new file. A photo without a URL
                        // is taken to carry its bytes inline.
                        if (photo.getUrl() != null) {
                            String imgPath;

                            // When the URL photo has no declared type, a jpg extension is used.
                            if (photo.getType() == null) {
                                File img = new File(path + File.separator + attachFileName + ".jpg");
                                int i = 1;

                                // Probes for a free name by adding a counter that starts at 1, so
                                // existing images in the folder are never overwritten.
                                while (img.exists()) {

                                    img = new File(path + File.separator + attachFileName + "(" + i++ + ").." + "jpg");
                                }

                                // The given name comes from the card and can contain separators or
                                // parent-folder steps, so the resolved file is compared against
                                // the canonical output folder. A name that escapes it raises
                                // IOException, which the per-photo catch turns into "No
                                // Attachment".
                                if (!img.getCanonicalFile().toPath().startsWith(new File(path).getCanonicalFile().toPath())) {
                                    throw new IOException("Photo file name resolves outside the output folder");
                                }
                                // The absolute path is what ends up in the photo column, so the
                                // output row points at the saved image directly.
                                imgPath = img.getAbsolutePath();
                            } else {
                                File img = new File(path + File.separator + attachFileName + "." + photo.getType().toLowerCase());
                                int i = 1;
                                while (img.exists()) {
                                    // Example: with given name "Ann", type "PNG" and Ann.png
                                    // already present, the loop tries Ann(1).png, then Ann(2).png,
                                    // and so on until a name is free.
                                    img = new File(path + File.separator + attachFileName + "(" + i++ + ")." + photo.getType().toLowerCase());
                                }
                                if (!img.getCanonicalFile().toPath().startsWith(new File(path).getCanonicalFile().toPath())) {
                                    throw new IOException("Photo file name resolves outside the output folder");
                                }
                                imgPath = img.getAbsolutePath();
                            }

                            // downloadProfile catches and prints its own failures, so a failed
                            // download still leaves this path recorded in the column below.
                            downloadProfile(photo.getUrl(), imgPath);

                            // Several photos accumulate in one cell, separated by CRLF, in the
                            // order the card lists them.
                            if (data[15] == null) {
                                data[15] = imgPath;
                            } else {
                                data[15] = data[15] + "\r\n" + imgPath;
                            }

                        } else {
                            // Inline photo: its raw bytes are written unchanged. A missing type
                            // throws when the extension is built, and the catch below records "No
                            // Attachment".
                            byte[] imgdata = photo.getData();
                            File img = new File(path + File.separator + attachFileName + "."
                                    + photo.getType().toLowerCase());

                            int i = 1;

                            // Same collision probing as the URL branch, for example Ann.jpeg, then
                            // Ann(1).jpeg.
                            while (img.exists()) {

                                img = new File(path + File.separator + attachFileName + "(" + i++ + ")" + "."
                                        + photo.getType().toLowerCase());
                            }

                            // Same containment check as above, run before any bytes are written.
                            if (!img.getCanonicalFile().toPath().startsWith(new File(path).getCanonicalFile().toPath())) {
                                throw new IOException("Photo file name resolves outside the output folder");
                            }
                            // Writes the whole inline byte array in one call and then closes the
                            // stream.
                            OutputStream out = new FileOutputStream(img);
                            out.write(imgdata);
                            out.close();

                            // The path is appended with CRLF exactly as for downloaded photos, so
                            // both kinds can be mixed in one cell.
                            if (data[15] == null) {
                                data[15] = img.getAbsolutePath();
                            } else {
                                data[15] = data[15] + "\r\n" + img.getAbsolutePath();
                            }
                        }
                    } catch (Exception ex) {
                        data[15] = "No Attachment";
                    }
                }
            } catch (Exception ex) {
                // Catches failures outside the per-photo loop, such as reading the structured name
                // or creating the folder.
                data[15] = "No Attachment";
            }

        }
        // Every structured name is visited in order, so when a card carries several, the last one
        // decides the name columns.
        List<StructuredName> structureNames = null;
        try {
            structureNames = vCard.getStructuredNames();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (StructuredName structuredName : structureNames) {
            if (structuredName != null) {
                // Given name goes to column 0 and family name to column 2. Column 0 can later be
                // filled from the formatted name if it stays null.
                data[0] = structuredName.getGiven();
                data[2] = structuredName.getFamily();
            }
            // Additional (middle) names are joined with spaces into column 1, for example ["Lee",
            // "Ray"] becomes "Lee Ray". The column is written only when the list has entries, so a
            // value already there survives an empty list.
            valueToJoin = new StringJoiner(" ");
            List<String> additionalNames = structuredName.getAdditionalNames();
            for (String additionalName : additionalNames) {
                valueToJoin.add(additionalName);
            }
            if (additionalNames != null && !additionalNames.isEmpty()) {
                data[1] = valueToJoin.toString();
            }
            // Honorific prefixes are joined with spaces into column 6, again only when at least
            // one exists.
            List<String> prefixes = structuredName.getPrefixes();
            valueToJoin = new StringJoiner(" ");
            for (String prefixe : prefixes) {
                valueToJoin.add(prefixe);
            }
            if (prefixes.size() > 0) {
                data[6] = valueToJoin.toString();
            }

            // Suffixes are joined the same way into column 7.
            List<String> suffixes = structuredName.getSuffixes();
            valueToJoin = new StringJoiner(" ");
            for (String suffix : suffixes) {
                valueToJoin.add(suffix);
            }
            if (suffixes.size() > 0) {
                data[7] = valueToJoin.toString();
            }
        }

        // Only the first CATEGORIES property is read, and only its second value is used, so values
        // ["A", "B", "C"] put "B" in column 16. Fewer than two values only print a warning.
        List<Categories> cats = vCard.getCategoriesList();
        if (cats != null && !cats.isEmpty()) {

            List<String> categoryValues = cats.get(0).getValues();

            if (categoryValues.size() > 1) {
                data[16] = categoryValues.get(1);
            } else {
                System.out.println("Warning: Category list does not have enough elements.");
            }
        } else {
            System.out.println("Warning: No categories found in VCard.");
        }

        // Only the first NOTE is parsed. Its text is split on newline characters into lines.
        List<Note> notes = vCard.getNotes();

        if (notes != null && !notes.isEmpty()) {

            String noteValue = notes.get(0).getValue();
            String[] lines = noteValue.split("\n");


            if (lines.length > 0) {

                // Column 14 takes the first line unless that line contains a colon, in which case
                // the second line is taken instead.
                if (!lines[0].contains(":")) {
                    data[14] = lines[0];
                } else if (lines.length > 1) {
                    data[14] = lines[1];
                }
            }

            // The second line is read as a key:value pair. For example, "Met at fair\nRef:42" puts
            // "Met at fair" in column 14, "Ref" in column 100 and "42" in column 101. With "a:b:c"
            // only "a" and "b" are kept.
            if (lines.length > 1) {

                String[] values = lines[1].split(":");


                if (values.length > 1) {
                    data[101] = values[1];
                    data[100] = values[0];
                } else {
                    System.out.println("Warning: Line does not contain ':' separator.");
                }
            } else {
                System.out.println("Warning: Notes do not have enough lines.");
            }
        } else {
            System.out.println("Warning: No notes found in VCard.");
        }

        // Builds initials from the first characters of columns 32, 50 and 44, joined by dots.
        // Those columns are filled later in this method, so at this point they hold only what the
        // caller passed in. An empty string in any of them throws here.
        String initialsFieldValue = null;

        if (data[32] != null) {
            initialsFieldValue = "" + data[32].charAt(0);
        }

        if (data[50] != null) {
            initialsFieldValue = initialsFieldValue + "." + data[50].charAt(0);
        }

        if (data[44] != null) {
            initialsFieldValue = initialsFieldValue + "." + data[44].charAt(0);
        }

        // Column 10 gets the initials only when column 32 or a later one produced something, and
        // the organization section further down writes column 10 again when the card has an
        // organization.
        if (initialsFieldValue != null) {
            data[10] = initialsFieldValue;
        }

        // Instant-messaging services and handles are collected into two joiners kept in step, one
        // entry each per property, so the nth service names the nth handle.
        StringJoiner joinIM1Service = new StringJoiner(" ::: ");

        StringJoiner joinIM1Value = new StringJoiner(" ::: ");
        int relationIndex = 107;
        boolean relation = false;
        List<RawProperty> rawProperties = null;
        List<Telephone> tele = null;
        try {
            rawProperties = vCard.getExtendedProperties();
            tele = vCard.getTelephoneNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Remembers the group and name of the most recent related-names property, so that a later
        // property in the same group (its label) can be paired with it.
        String valueForRelation = "";
        String groupForRelation = "";
        // Next free label/value pair for relations. It starts at column 70 and advances by two for
        // each pairing, so the first relation lands in 70/71 and the next in 72/73.
        int placeValue = 70;
        // Each extended property goes through three independent checks in turn: the main chain of
        // property names and TYPE values, the label chain for faxes, Google Voice and file-as, and
        // the relation pairing.
        for (RawProperty rawProperty : rawProperties) {
            if (rawProperty.getPropertyName().equals("X-ABDATE")) {

                // A grouped date takes its label from the property right after it in the list. An
                // index past the end throws, and the catch below only prints it.
                if (rawProperty.getGroup() != null) {
                    int currIndex = rawProperties.indexOf(rawProperty);
                    currIndex = currIndex + 1;

                    try {

                        // An "Anniversary" label fills columns 94/95. Any other label fills the
                        // first free custom-date pair: 96/97, then 98/99. A third custom date is
                        // ignored.
                        if (rawProperties.get(currIndex).getValue().contains("Anniversary")) {
                            data[94] = "Anniversary";
                            String aniver = rawProperty.getValue();

                            // Dates that already contain a dash or slash are copied as they are.
                            // Otherwise the value is read as yyyyMMdd and reordered: "20210305"
                            // becomes "05-03-2021". Values shorter than eight characters throw and
                            // are printed.
                            if (aniver.contains("-") || aniver.contains("/")) {
                                data[95] = aniver;
                            } else {
                                String aniverDate = aniver.substring(6, 8);
                                aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                                aniverDate = aniverDate + "-" + aniver.substring(0, 4);

                                data[95] = aniverDate;

                            }
                        } else if (data[96] == null) {

                            data[96] = rawProperties.get(currIndex).getValue();
                            String temp = rawProperty.getValue();

                            if (temp.contains("-") || temp.contains("/")) {
                                data[97] = temp;
                            } else {
                                String tempDate = temp.substring(6, 8);
                                tempDate = tempDate + "-" + temp.substring(4, 6);
                                tempDate = tempDate + "-" + temp.substring(0, 4);
                                data[97] = tempDate;

                            }

                        } else if (data[98] == null) {

                            data[98] = rawProperties.get(currIndex).getValue();
                            String temp = rawProperty.getValue();

                            if (temp.contains("-") || temp.contains("/")) {
                                data[99] = temp;
                            } else {
                                String tempDate = temp.substring(6, 8);
                                tempDate = tempDate + "-" + temp.substring(4, 6);
                                tempDate = tempDate + "-" + temp.substring(0, 4);
                                data[99] = tempDate;

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Ungrouped dates have no label property, so they take the label "Other" and
                    // fill the same custom-date pairs in the same order.
                    try {
                        if(data[96] == null) {
                            data[96] = "Other";
                            String temp = rawProperty.getValue();

                            if (temp.contains("-") || temp.contains("/")) {
                                data[97] = temp;
                            } else {
                                String tempDate = temp.substring(6, 8);
                                tempDate = tempDate + "-" + temp.substring(4, 6);
                                tempDate = tempDate + "-" + temp.substring(0, 4);
                                data[97] = tempDate;

                            }

                        } else if (data[98] == null) {

                            data[98] = "Other";
                            String temp = rawProperty.getValue();

                            if (temp.contains("-") || temp.contains("/")) {
                                data[99] = temp;
                            } else {
                                String tempDate = temp.substring(6, 8);
                                tempDate = tempDate + "-" + temp.substring(4, 6);
                                tempDate = tempDate + "-" + temp.substring(0, 4);
                                data[99] = tempDate;

                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }


                }
            } else if (rawProperty.getPropertyName().equals("X-MS-ANNIVERSARY")) {
                // This anniversary property is always reordered from the compact yyyyMMdd form
                // without checking for separators. Any failure is printed and the label in column
                // 94 stays set.
                int currIndex = rawProperties.indexOf(rawProperty);
                currIndex = currIndex + 1;

                data[94] = "Anniversary";
                try {
                    String aniver = rawProperty.getValue();
                    String aniverDate = aniver.substring(6, 8);

                    aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                    aniverDate = aniverDate + "-" + aniver.substring(0, 4);

                    data[95] = aniverDate;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (rawProperty.getPropertyName().equals("X-MS-ASSISTANT")) {

                // The assistant's name goes to 70/71, the same pair the first relation uses, so
                // whichever is written later for a card wins.
                data[70] = "Assistant";
                data[71] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").contains("ASSISTANT")) {
                data[37] = "Assistant";

                data[38] = rawProperty.getValue();

            } else if (rawProperty.getPropertyName().equals("X-MS-ANNIVERSARY")) {

                try {
                    String aniver = rawProperty.getValue();
                    String aniverDate = aniver.substring(6, 8);
                    aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                    aniverDate = aniverDate + "-" + aniver.substring(0, 4);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("VOICE, COMPANY")) {

                // Only the property value is stored; the label is fixed text.
                data[60] = "Company Main";
                data[61] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("VOICE, CALLBACK")) {

                data[39] = "Callback";
                data[40] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-MS-IMADDRESS")) {

                // The IM address stored in column 104 is replaced at the end of this loop whenever
                // any IM handle was collected.
                data[104] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-MS-MANAGER")) {

                data[74] = "Manager";
                data[75] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("VOICE, RADIO")) {
                data[31] = "Radio";
                data[32] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-MS-SPOUSE")) {

                data[72] = "Spouse";
                data[73] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("TTYTDD")) {
                data[41] = "TTY/TDD";
                data[42] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().contains("X-PHONETIC-FIRST-NAME")) {

                if (rawProperty.getValue() != null) {
                    data[3] = rawProperty.getValue();
                }
            } else if (rawProperty.getPropertyName().contains("X-PHONETIC-MIDDLE-NAME")) {

                if (rawProperty.getValue() != null) {
                    data[4] = rawProperty.getValue();
                }
            } else if (rawProperty.getPropertyName().contains("X-PHONETIC-LAST-NAME")) {

                if (rawProperty.getValue() != null) {
                    data[5] = rawProperty.getValue();
                }
            } else if (rawProperty.getPropertyName().equals("X-GTALK")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("googleTalk");
                }
            } else if (rawProperty.getPropertyName().equals("X-AIM")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("Aim");
                }
            } else if (rawProperty.getPropertyName().equals("X-YAHOO")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("Yahoo!");
                }
            } else if (rawProperty.getPropertyName().equals("X-SKYPE")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("Skype");
                }
            } else if (rawProperty.getPropertyName().equals("X-QQ")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("QQ");
                }
            } else if (rawProperty.getPropertyName().equals("X-MSN")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("MSN");
                }
            } else if (rawProperty.getPropertyName().equals("X-ICQ")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("ICQ");
                }
            } else if (rawProperty.getPropertyName().equals("X-JABBER")) {
                if (rawProperty.getValue() != null) {
                    joinIM1Value.add(rawProperty.getValue());
                    joinIM1Service.add("Jabber");
                }
            }
            // Label properties are matched to the telephone in the same group. Only the first
            // telephone with that group is used, and telephones without a group are skipped.
            if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("homeFax")) {

                for (Telephone tel : tele) {
                    if (tel.getGroup() == null) {
                        continue;
                    }

                    if (tel.getGroup().equals(rawProperty.getGroup())) {
                        data[37] = "homeFax";
                        // Home fax numbers accumulate with " ::: " between them, while the
                        // work-fax branch below keeps only the first number.
                        if (data[38] == null) {
                            data[38] = tel.getText();
                        } else {
                            data[38] = data[38] + " ::: " + tel.getText();
                        }
                        break;
                    }
                }
            } else if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("workFax")) {
                for (Telephone tel : tele) {
                    if (tel.getGroup() == null) {
                        continue;
                    }

                    if (tel.getGroup().equals(rawProperty.getGroup())) {
                        data[35] = "workFax";
                        if (data[36] == null) {
                            data[36] = tel.getText();
                        }
                        break;
                    }
                }

            } else if (rawProperty.getPropertyName().equals("X-ABLabel")
                    && rawProperty.getValue().equals("googleVoice")) {
                for (Telephone tel : tele) {
                    if (tel.getGroup() == null) {
                        continue;
                    }
                    if (tel.getGroup().equals(rawProperty.getGroup())) {
                        data[39] = "Google Voice";
                        // Google Voice numbers accumulate like home faxes and share columns 39/40
                        // with the callback number.
                        if (data[40] != null) {
                            data[40] = data[40] + " ::: " + tel.getText();
                        } else {
                            data[40] = tel.getText();
                        }
                        break;
                    }
                }

            } else if (rawProperty.getPropertyName().equals("X-FILE-AS")) {
                try {
                    // The file-as value is copied into column 9 as it is.
                    data[9] = rawProperty.getValue();
                } catch (Exception e) {

                }
            }
            // Each related-names property overwrites the remembered group and name, so pairing
            // only works when its label follows before the next related-names property.
            if (rawProperty.getPropertyName().equals("X-ABRELATEDNAMES")) {
                try {
                    groupForRelation = rawProperty.getGroup();
                    valueForRelation = rawProperty.getValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // Every other property whose group matches the remembered one becomes a
                    // relation label. A property without a group throws here, and the empty catch
                    // skips it.
                    if (rawProperty.getGroup().equals(groupForRelation)) {
                        try {
                            if (rawProperty.getValue().contains("Father") || rawProperty.getValue().contains("Mother")
                                    || rawProperty.getValue().contains("Brother")
                                    || rawProperty.getValue().contains("Sister")
                                    || rawProperty.getValue().contains("Friend")) {
                                // The label wrapper markers are stripped, so "_$!<Mother>!$_" with
                                // name "Jane" gives "Mother" in column 70 and "Jane" in column 71
                                // for the first pairing.
                                data[placeValue] = rawProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                                data[placeValue + 1] = valueForRelation;
                            } else {
                                data[placeValue] = rawProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                                data[placeValue + 1] = valueForRelation;
                            }
                            // Advances to the next pair even when the label is not one of the
                            // listed family words, because both branches store the pair the same
                            // way.
                            placeValue = placeValue + 2;
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception e) {

                }

            }
        }

        // The IM columns are written only when at least one handle was found, so an X-MS-IMADDRESS
        // value in column 104 survives on cards without IM handles.
        if (joinIM1Service.length() > 0) {
            data[103] = joinIM1Service.toString();
            data[104] = joinIM1Value.toString();
        }

        // A birthday stored only as text or as a partial date has no Date and is reported as "Not
        // Available"; a thrown exception gives "Error".
        SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");
        try {
            if (vCard.getBirthday() != null && vCard.getBirthday().getDate() != null) {
                data[13] = smd.format(vCard.getBirthday().getDate());
            } else {
                data[13] = "Not Available";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data[13] = "Error";
        }
        List<Address> addresses = null;
        try {
            addresses = vCard.getAddresses(); // Fetch the address list
        } catch (Exception ex) {
            ex.printStackTrace(); // Handle exception
        }

        // Each address is routed by its TYPE values: WORK to columns 43–51, otherwise HOME to
        // 52–60, otherwise 61–69. A second address of the same kind overwrites the first.
        for (Address address : addresses) {
            if (address.getParameters().get("TYPE").contains("WORK")) {
                data[43] = "Work";
                boolean prefered = address.getParameters().get("TYPE").contains("PREF");
                // Multi-valued parts are joined with spaces; when the list is empty the
                // single-value getter is used instead, and that can store null.
                if (address.getLocalities().size() > 0) {

                    List<String> localities = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String locality : localities) {
                        valueToJoin.add(locality);
                    }

                    data[46] = valueToJoin.toString();
                } else {
                    data[46] = address.getLocality();
                }

                if (address.getCountries().size() > 0) {
                    List<String> countries = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String country : countries) {
                        valueToJoin.add(country);
                    }

                    data[50] = valueToJoin.toString();
                } else {
                    data[50] = address.getCountry();
                }

                // For work addresses the postal code is stored only when there is no PO box, and
                // its slot is not cleared otherwise.
                if (address.getPoBoxes().size() > 0) {

                    List<String> poBoxes = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String poBox : poBoxes) {
                        valueToJoin.add(poBox);
                    }

                    data[47] = valueToJoin.toString();
                } else {
                    if (address.getPostalCodes().size() > 0) {
                        List<String> values = address.getPostalCodes();
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }

                        data[49] = valueToJoin.toString();
                    }
                }

                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[48] = valueToJoin.toString();
                } else {
                    data[48] = address.getRegion();
                }

                try {
                    if (address.getExtendedAddresses().size() > 0) {
                        List<String> values = address.getExtendedAddresses();
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }

                        data[51] = valueToJoin.toString();
                    } else {
                        data[51] = address.getExtendedAddress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[45] = valueToJoin.toString();
                } else {
                    data[45] = address.getStreetAddress();
                }

                // The one-line work address in column 44 starts from the street and appends
                // locality, PO box, region, postal code, country and extended address with spaces.
                // For example, "1 Main St", "Springfield" and "US" give "1 Main St Springfield
                // US".
                if (data[45] != null) {
                    data[44] = data[45];
                }

                if (data[46] != null) {
                    data[44] = data[44] + " " + data[46];
                }
                if (data[47] != null) {
                    data[44] = data[44] + " " + data[47];
                }
                if (data[48] != null) {
                    data[44] = data[44] + " " + data[48];
                }
                if (data[49] != null) {
                    data[44] = data[44] + " " + data[49];
                }
                if (data[50] != null) {
                    data[44] = data[44] + " " + data[50];
                }
                if (data[51] != null) {
                    data[44] = data[44] + " " + data[51];
                }

            } else if (address.getParameters().get("TYPE").contains("HOME")) {
                // Home addresses fill 52–60; column 53 holds the one-line form built at the end of
                // the branch.
                data[52] = "Home";
                boolean prefered = address.getParameters().get("TYPE").contains("PREF");

                if (address.getLocalities().size() > 0) {
                    List<String> values = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[55] = valueToJoin.toString();
                } else {
                    data[55] = address.getLocality();
                }

                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[57] = valueToJoin.toString();
                } else {
                    data[57] = address.getCountry();
                }

                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[56] = valueToJoin.toString();
                } else {
                    data[56] = address.getPoBox();
                }

                if (address.getPostalCodes().size() > 0) {
                    List<String> values = address.getPostalCodes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[58] = valueToJoin.toString();
                } else {
                    data[58] = address.getPostalCode();
                }

                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    // Column 57 is written twice in this branch. This region write comes second,
                    // so 57 ends with the region and the country goes to 59 below.
                    data[57] = valueToJoin.toString();
                } else {
                    data[57] = address.getRegion();
                }

                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[59] = valueToJoin.toString();
                } else {
                    data[59] = address.getCountry();
                }

                if (address.getExtendedAddresses().size() > 0) {
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[60] = valueToJoin.toString();
                } else {
                    data[60] = address.getExtendedAddress();
                }

                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[54] = valueToJoin.toString();
                } else {
                    data[54] = address.getStreetAddress();
                }

                // The one-line home address in column 53 is built in the same order as the work
                // one: street, locality, PO box, region, postal code, country, extended.
                if (data[54] != null) {
                    data[53] = data[54];
                }

                if (data[55] != null) {
                    data[53] = data[53] + " " + data[55];
                }
                if (data[56] != null) {
                    data[53] = data[53] + " " + data[56];
                }
                if (data[57] != null) {
                    data[53] = data[53] + " " + data[57];
                }
                if (data[58] != null) {
                    data[53] = data[53] + " " + data[58];
                }
                if (data[59] != null) {
                    data[53] = data[53] + " " + data[59];
                }
                if (data[60] != null) {
                    data[53] = data[53] + " " + data[60];
                }

            } else {
                // Any address that is neither WORK nor HOME is labelled "Other" and fills 61–69,
                // with the one-line form in column 62.
                data[61] = "Other";
                boolean prefered = address.getParameters().get("TYPE").contains("PREF");

                if (address.getLocalities().size() > 0) {
                    List<String> values = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[64] = valueToJoin.toString();
                } else {
                    data[64] = address.getLocality();
                }

                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[68] = valueToJoin.toString();
                } else {
                    data[68] = address.getCountry();
                }

                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[65] = valueToJoin.toString();
                } else {
                    data[65] = address.getPoBox();
                }

                if (address.getPostalCodes().size() > 0) {
                    List<String> values = address.getPostalCodes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[67] = valueToJoin.toString();
                } else {
                    data[67] = address.getPostalCode();
                }

                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[66] = valueToJoin.toString();
                } else {
                    data[66] = address.getRegion();
                }

                if (address.getExtendedAddresses().size() > 0) {
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[69] = valueToJoin.toString();
                } else {
                    data[69] = address.getExtendedAddress();
                }

                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }

                    data[63] = valueToJoin.toString();
                } else {
                    data[63] = address.getStreetAddress();
                }

                // The one-line other-address column is built from its parts in the same order as
                // the other two kinds.
                if (data[63] != null) {
                    data[62] = data[63];
                }

                if (data[64] != null) {
                    data[62] = data[62] + " " + data[64];
                }
                if (data[65] != null) {
                    data[62] = data[62] + " " + data[65];
                }
                if (data[66] != null) {
                    data[62] = data[62] + " " + data[66];
                }
                if (data[67] != null) {
                    data[62] = data[62] + " " + data[67];
                }
                if (data[68] != null) {
                    data[62] = data[62] + " " + data[68];
                }
                if (data[69] != null) {
                    data[62] = data[62] + " " + data[69];
                }
            }
        }

        // The second telephone pass sorts numbers into fixed columns using the text form of the
        // TYPE list, for example "[HOME, VOICE]". Numbers with no TYPE use "Other".
        List<Telephone> telephones = null;

        try {
            telephones = vCard.getTelephoneNumbers(); // Fetch the telephone numbers
        } catch (Exception ex) {
            ex.printStackTrace(); // Handle exceptions
        }

        for (Telephone telephone : telephones) {
            VCardParameters parameters = telephone.getParameters();


            String type = (parameters != null && parameters.get("TYPE") != null) ? parameters.get("TYPE").toString()
                    : "Other";


            String phoneText = (telephone.getText() != null) ? telephone.getText() : "Unknown";

            // The first matching branch wins, so "[HOME, VOICE]" is caught here as Home before the
            // Main test. Later home numbers replace earlier ones.
            if (type.contains("HOME") && !type.contains("FAX")) {
                data[25] = "Home";
                data[26] = phoneText;
            } else if (type.contains("WORK") && !type.contains("FAX")) {
                // Only the first work number is kept; later ones leave column 28 as it is.
                data[27] = "Work";
                if (data[28] == null) {
                    data[28] = phoneText;
                }
            } else if (type.contains("CELL") || telephone.getTypes().contains(TelephoneType.CELL)) {
                data[29] = "Mobile";
                data[30] = phoneText;
            } else if (type.contains("MAIN") || type.contains("HOME, VOICE")) {
                data[31] = "Main";
                data[32] = phoneText;
            } else if (type.contains("PAGER") || type.contains("WORK, VOICE")) {
                data[33] = "Pager";
                data[34] = phoneText;
            } else if (type.contains("WORK, FAX")) {
                data[35] = "workFax";
                data[36] = phoneText;
            } else if (type.contains("HOME, FAX")) {
                data[37] = "homeFax";
                data[38] = phoneText;
            } else if (type.contains("googleVoice") || type.contains("CAR, VOICE")) {
                // The label stored is the raw TYPE text, for example "[CAR, VOICE]", not a fixed
                // word.
                data[39] = type;
                data[40] = phoneText;
            } else if (type.contains("other") || type.contains("VOICE")) {
                data[41] = "Other";
                data[42] = phoneText;
            } else {
                // Numbers with no recognised type are matched to raw properties in their group,
                // and a "Home Fax" or "Work Fax" label, compared ignoring case, fills the fax
                // columns when they are still empty. A grouped number without such a label is not
                // stored.
                List<RawProperty> rawPropertiess = vCard.getExtendedProperties(); // Fetch extended properties


                if (telephone.getGroup() != null && rawPropertiess != null) {
                    for (RawProperty rawProperty : rawPropertiess) {

                        if (rawProperty.getGroup() != null && rawProperty.getGroup().equals(telephone.getGroup())) {
                            String rawValue = rawProperty.getValue();

                            if (rawValue != null) {


                                if (rawValue.equalsIgnoreCase("Home Fax")) {
                                    data[37] = "homeFax";
                                    if (data[38] == null) {
                                        data[38] = phoneText;
                                    }
                                } else if (rawValue.equalsIgnoreCase("Work Fax")) {
                                    data[35] = "workFax";
                                    if (data[36] == null) {
                                        data[36] = phoneText;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Ungrouped numbers with no recognised type fall back to the Other pair, and
                    // the last one wins.
                    data[41] = "Other";
                    data[42] = phoneText;
                }
            }
        }

        List<Url> urls = null;
        try {
            urls = vCard.getUrls(); // Fetch the URLs
        } catch (Exception ex) {
            ex.printStackTrace(); // Handle exceptions
        }

        // Each URL is paired with every raw property in its group, usually its label, and each
        // pairing takes the next free pair among 84/85, 86/87, 88/89, 90/91 and 92/93. URLs with
        // no grouped raw property are not stored.
        if (urls != null && rawProperties != null) {
            String temp = null;
            int[] urlIndexes = {84, 86, 88, 90, 92}; // Predefined array for data indices

            for (Url url : urls) {
                for (RawProperty rawProperty : rawProperties) {
                    if (rawProperty.getGroup() != null && url.getGroup() != null
                            && url.getGroup().equals(rawProperty.getGroup())) {

                        temp = rawProperty.getValue();
                        if (temp != null && temp.contains("_$!<")) {
                            // A wrapped label has its four-character markers cut off, then any
                            // leftover markers are stripped and the text trimmed, so
                            // "_$!<HomePage>!$_" becomes "HomePage".
                            temp = temp.substring(4, temp.length() - 4).replace("_$!<", "").replace(">!$_", "").trim();
                        }

                        // Scans the five label columns for the first null one; once all five are
                        // used, further URLs are dropped.
                        for (int i = 0; i < urlIndexes.length; i++) {
                            if (data[urlIndexes[i]] == null) {
                                data[urlIndexes[i]] = (temp != null) ? temp : "Unknown";
                                data[urlIndexes[i] + 1] = (url.getValue() != null) ? url.getValue().trim() : "Unknown";
                                break; // Exit loop after assigning the URL
                            }
                        }
                    }
                }
            }
        }


        List<Organization> orgs = null;
        try {
            orgs = vCard.getOrganizations(); // Fetch the organizations
        } catch (Exception ex) {
            ex.printStackTrace(); // Handle exceptions
        }

        if (orgs != null && !orgs.isEmpty()) { // Ensure orgs is non-null and not empty

            // Each organization overwrites the previous one, so the last ORG property decides the
            // organization columns.
            for (Organization organization : orgs) {
                List<String> orgsValue = organization.getValues(); // Fetch organization values


                if (orgsValue != null && !orgsValue.isEmpty()) {
                    try {
                        // Column 10 holds the organization name and replaces the initials computed
                        // earlier.
                        data[10] = orgsValue.get(0); // Organization Name
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    if (orgsValue.size() > 1) {
                        try {
                            data[12] = orgsValue.get(1); // Department Name
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // An organization without a department unit clears column 12 to an empty
                        // string instead of leaving it null.
                        data[12] = ""; // Set to empty if no department info

                    }
                }
            }
        }


        List<Title> titals = null;
        try {
            titals = vCard.getTitles(); // Fetch the job titles
        } catch (Exception ex) {
            ex.printStackTrace(); // Handle exceptions
        }

        if (titals != null && !titals.isEmpty()) { // Ensure titals is not null and not empty


            try {

                // Only the first title is used; with no titles column 11 becomes an empty string.
                data[11] = titals.get(0).getValue();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {

            data[11] = ""; // Set to empty if no title info

        }


        List<Email> emails = null;
        try {
            emails = vCard.getEmails(); // Fetch email addresses
        } catch (Exception ex) {
            ex.printStackTrace(); // Handle exceptions
        }

        for (Email email : emails) {
            VCardParameters parameters = email.getParameters();
            // Email routing uses the text form of the TYPE list, for example "[INTERNET, HOME]".
            // Emails without TYPE get "UNKNOWN" and match none of the branches.
            String type = (parameters != null && parameters.get("TYPE") != null)
                    ? parameters.get("TYPE").toString()
                    : "UNKNOWN";

            // Handle Home Email
            if (type.contains("INTERNET, HOME") || type.contains("PREF, INTERNET")
                    || type.contains("HOME, pref, INTERNET")) {
                // Emails fill up to four label/value pairs, 17/18 through 23/24, in card order. A
                // fifth email is dropped. A preferred address written as "PREF, INTERNET" is also
                // labelled Home.
                if (data[17] == null) {
                    data[17] = "Home";
                    data[18] = email.getValue();
                } else if (data[19] == null) {
                    data[19] = "Home";
                    data[20] = email.getValue();
                } else if (data[21] == null) {
                    data[21] = "Home";
                    data[22] = email.getValue();
                } else if (data[23] == null) {
                    data[23] = "Home";
                    data[24] = email.getValue();
                }
            }
            // Handle Work Email
            else if (type.contains("INTERNET, WORK") || type.contains("WORK, INTERNET")) {
                if (data[17] == null) {
                    data[17] = "Work";
                    data[18] = email.getValue();
                } else if (data[19] == null) {
                    data[19] = "Work";
                    data[20] = email.getValue();
                } else if (data[21] == null) {
                    data[21] = "Work";
                    data[22] = email.getValue();
                } else if (data[23] == null) {
                    data[23] = "Work";
                    data[24] = email.getValue();
                }
            }
            // Handle Generic Internet Email
            else if (!Objects.isNull(email.getGroup()) && "[INTERNET]".equals(type)) {

                // A grouped plain-INTERNET email takes its label from the first raw property in
                // the same group, with the wrapper markers stripped, so "_$!<Custom>!$_" becomes
                // "Custom". If no raw property shares the group, nothing is stored.
                for (RawProperty rawProperty : rawProperties) {
                    if (email.getGroup().equals(rawProperty.getGroup())) {
                        if (data[17] == null) {
                            data[17] = rawProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                            data[18] = email.getValue();
                        } else if (data[19] == null) {
                            data[19] = rawProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                            data[20] = email.getValue();
                        } else if (data[21] == null) {
                            data[21] = rawProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                            data[22] = email.getValue();
                        } else if (data[23] == null) {
                            data[23] = rawProperty.getValue().replace("_$!<", "").replace(">!$_", "");
                            data[24] = email.getValue();
                        }
                        break;
                    }
                }
            } else if (Objects.isNull(email.getGroup()) && "[INTERNET]".equals(type)) {
                if (data[17] == null) {
                    data[17] = "Other";
                    data[18] = email.getValue();
                } else if (data[19] == null) {
                    data[19] = "Other";
                    data[20] = email.getValue();
                } else if (data[21] == null) {
                    data[21] = "Other";
                    data[22] = email.getValue();
                } else if (data[23] == null) {
                    data[23] = "Other";
                    data[24] = email.getValue();
                }
            } else if (Objects.isNull(email.getGroup()) && "[TLX]".equals(type)) {
                if (data[17] == null) {
                    data[17] = "Telex";
                    data[18] = email.getValue();
                } else if (data[19] == null) {
                    data[19] = "Telex";
                    data[20] = email.getValue();
                } else if (data[21] == null) {
                    data[21] = "Telex";
                    data[22] = email.getValue();
                } else if (data[23] == null) {
                    data[23] = "Telex";
                    data[24] = email.getValue();
                }
            }
        }


        List<FreeBusyUrl> freeBusyUrls = null;
        freeBusyUrls = vCard.getFbUrls();
        if (freeBusyUrls != null) {
            Iterator<FreeBusyUrl> freeBusyIterator = freeBusyUrls.iterator();
            valueToJoin = new StringJoiner(" ");
            while (freeBusyIterator.hasNext()) {
                FreeBusyUrl values = freeBusyIterator.next();
                valueToJoin.add(values.getValue());
            }
        }

        List<Title> titles = vCard.getTitles();
        if (titles != null) {
            valueToJoin = new StringJoiner(" ");
            for (Title title : titles) {
                valueToJoin.add(title.getValue());
            }
        }

        // All values of all NICKNAME properties are joined with spaces into column 8; for example,
        // ["Al"] and ["Bud"] give "Al Bud".
        List<Nickname> nickNames = vCard.getNicknames();
        if (nickNames != null) {
            valueToJoin = new StringJoiner(" ");
            for (Nickname nickName : nickNames) {
                List<String> values = nickName.getValues();
                if (values != null) {
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                }
            }

            if (!nickNames.isEmpty()) {
                data[8] = valueToJoin.toString();
            }
        }

        List<Role> roles = vCard.getRoles();
        if (roles != null) {
            valueToJoin = new StringJoiner(" ");
            for (Role role : roles) {
                valueToJoin.add(role.getValue());
            }
        }

        Gender gender = vCard.getGender();

        // A GENDER property maps its sex code to a word. When it is absent, the X-WAB-GENDER
        // extension is read instead.
        if (gender != null) {
            if (gender.isMale()) {
                data[102] = "Male";
            } else if (gender.isFemale()) {
                data[102] = "Female";
            } else if (gender.isNone()) {
                data[102] = "None";
            } else if (gender.isOther()) {
                data[102] = "Other";
            } else if (gender.isUnknown()) {
                data[102] = "Unknown";
            }
        } else {
            // Fallback to extended property "X-WAB-GENDER" if gender field is null
            RawProperty genderProperty = vCard.getExtendedProperty("X-WAB-GENDER");
            if (genderProperty != null) {
                try {
                    // Parse the raw string value to an integer
                    int genderValue = Integer.parseInt(genderProperty.getValue());
                    // The extension's integer 1 maps to Female and 2 to Male. Any other number
                    // leaves column 102 unchanged, and non-numeric text is reported on standard
                    // error.
                    if (genderValue == 1) {
                        data[102] = "Female";
                    } else if (genderValue == 2) {
                        data[102] = "Male";
                    }
                } catch (NumberFormatException e) {
                    System.err.println("Invalid gender format: " + genderProperty.getValue());
                }
            }
        }

        List<Hobby> hobbies = vCard.getHobbies();
        if (hobbies != null) {
            valueToJoin = new StringJoiner(" ");
            for (Hobby hobby : hobbies) {
                valueToJoin.add(hobby.getValue());
            }
            // Hobbies are joined with spaces into column 21, the same column as the third email
            // label. This section runs later, so hobbies replace that label.
            if (!hobbies.isEmpty()) {
                data[21] = valueToJoin.toString();
            }
        }


        List<Language> languages = vCard.getLanguages();
        if (languages != null) {
            valueToJoin = new StringJoiner(" ");
            for (Language language : languages) {
                valueToJoin.add(language.getValue());
            }
        }

        List<FormattedName> values = vCard.getFormattedNames();
        if (values != null) {
            valueToJoin = new StringJoiner(" ");
            for (FormattedName value : values) {
                valueToJoin.add(value.getValue());
            }
            // Formatted names fill column 0 only when no given name was found, joining several
            // with spaces.
            if (!values.isEmpty() && data[0] == null) {

                data[0] = valueToJoin.toString();
            }
        }

        List<Photo> photos = vCard.getPhotos();
        // When column 15 is still empty, it lists the photo URLs joined by " ::: ". A card whose
        // photos are all inline gets an empty string here.
        if (photos != null && !photos.isEmpty() && data[15] == null) {
            StringJoiner joinString = new StringJoiner(" ::: ");
            for (Photo photo : photos) {
                if (photo.getUrl() != null) {
                    joinString.add(photo.getUrl());
                }
            }
            data[15] = joinString.toString();
        }


        // The array returned is the one passed in, now filled.
        return data;
    }

    /**
     * Copies the resource at urlLink into the file at path, creating or truncating it. Any failure
     * is printed and not rethrown, so the caller cannot tell whether the download succeeded.
     */
    public static void downloadProfile(String urlLink, String path) {
        try {
            URL url = new URL(urlLink);
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            File file = new File(path);
            FileOutputStream fis = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Writes only the bytes read in each pass, so a 2500-byte image is copied as 1024,
            // 1024 and then 452 bytes.
            while ((count = bis.read(buffer, 0, 1024)) != -1) {
                fis.write(buffer, 0, count);
            }
            fis.close();
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
