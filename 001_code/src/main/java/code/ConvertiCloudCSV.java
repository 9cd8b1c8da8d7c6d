/*
 * Turns one parsed vCard into a row of text cells for a CSV export, and can save the card's photos
 * as image files along the way. The caller passes an array of cells, and writeData fills fixed
 * positions in it and returns the same array. The method reads the extended properties first and
 * builds a map from each property group to its X-ABLabel text. The later phone, email, address and
 * URL sections look labels up in that map, so that scan must run before them. Several values in
 * one cell are joined in different ways by section: ", " for phones and emails, "\r\n" for social,
 * web, chat and relation entries, ";\r\n" for addresses and a space for notes. Most field reads
 * sit in their own try block, so one bad field is printed to the error stream and the rest of the
 * row is still filled. downloadProfile fetches photos that are given as a link rather than as
 * inline bytes.
 */
package code;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Note;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Has only static members, so callers use ConvertiCloudCSV.writeData directly and never implement
 * the interface.
 */
interface ConvertiCloudCSV {

    /**
     * Shared day-month-year formatter used for the birthday cell. A birthday of 15 March 2010
     * becomes "15-03-2010", which is the same layout that the anniversary reordering below
     * produces from "20100315".
     */
    public static final SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Fills the cells of data from vCard and returns data itself, not a copy. The highest index
     * written is 73, so the array must hold at least 74 cells. Cells are only set or appended to
     * and are never cleared, so the caller should pass an array of nulls for each card. The path
     * argument is the folder for image files and is only used when profile pictures are turned on.
     */
    static String[] writeData(ezvcard.VCard vCard, String path, String[] data) {
        File img;
        int i;
        File img1;
        // This changes the version on the caller's VCard object, and the change stays after the
        // method returns.
        vCard.setVersion(ezvcard.VCardVersion.V4_0);
        // Photo export runs only when the profilePicture flag on Main_Frame is set. An error
        // before the loop skips all photos, while an error inside the loop skips only that photo.
        if (Main_Frame.profilePicture) {
            try {
                List<Photo> photos = vCard.getPhotos();
                String attachFileName = "vCard_image";
                // Image files are named after the given name when there is one, and otherwise
                // after the fixed base name. This means two cards with the same given name share a
                // base name, and the numbering loops below keep their files apart.
                if (vCard.getStructuredName().getGiven() != null) {
                    attachFileName = vCard.getStructuredName().getGiven();
                }
                // The output folder is created only when there is at least one photo to write, so
                // cards without photos leave the disk untouched.
                if (photos.size() > 0 && new File(path).exists() == false) {
                    new File(path).mkdirs();
                }

                for (Photo photo : photos) {
                    try {
                        // The canonical folder is the reference for the containment checks below.
                        // Comparing canonical paths resolves any ".." or links before the
                        // startsWith test.
                        File baseDir = new File(path + File.separator).getCanonicalFile();
                        // A photo without a link has its bytes inline, and those bytes are written
                        // straight to a file. A photo with a link is downloaded instead.
                        if (photo.getUrl() == null) {
                            byte[] imgdata = photo.getData();
                            img1 = new File(path + File.separator + attachFileName + "." + photo.getType().toLowerCase());
                            i = 1;
                            // This finds the first free name. If "Ann.jpeg" exists the loop tries
                            // "Ann(1).jpeg", then "Ann(2).jpeg", and so on, so an existing file is
                            // never overwritten.
                            while (img1.exists()) {
                                img1 = new File(path + File.separator + attachFileName + "(" + i++ + ")." + photo.getType().toLowerCase());
                            }
                            // A given name that contains separators or ".." could resolve outside
                            // the output folder. In that case the photo is refused by throwing,
                            // and the catch below prints the message.
                            if (!img1.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                                throw new IOException("Image file name outside output folder: " + img1.getName());
                            }
                            OutputStream out = new FileOutputStream(img1);
                            out.write(imgdata);
                            out.close();
                            // The inline photo is finished here, so the download code below runs
                            // only for linked photos.
                            continue;
                        }
                        // A linked photo with no declared type is saved with a ".jpg" extension.
                        // Its name is numbered the same way as inline photos.
                        if (photo.getType() == null) {
                            img = new File(path + File.separator + attachFileName + ".jpg");
                            i = 1;
                            while (img.exists()) {
                                img = new File(path + File.separator + attachFileName + "(" + i++ + ")" + ".jpg");
                            }
                        } else {
                            img = new File(path + File.separator + attachFileName + "." + photo.getType().toLowerCase());
                            i = 1;
                            while (img.exists()) {
                                img = new File(path + File.separator + attachFileName + "(" + i++ + ")." + photo.getType().toLowerCase());
                            }
                        }
                        if (!img.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                            throw new IOException("Image file name outside output folder: " + img.getName());
                        }
                        // The target name was already made unique above, so the download writes to
                        // a new file and does not overwrite an earlier image.
                        downloadProfile(photo.getUrl(), img.getAbsolutePath());
                    } catch (Exception ex) {
                        System.err.println(ex.getMessage());
                    }
                }
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
        // Maps a property group name to its X-ABLabel value. It is filled during the
        // extended-property scan and read afterwards for phones, emails, addresses and URLs. If
        // one group carries two labels, the later one wins.
        HashMap<String, String> MapItem = new HashMap<>();
        try {
            if (vCard.getStructuredName().getPrefixes().size() > 0) {
                // The list's toString gives "[Dr., Prof.]", and the regex removes both bracket
                // characters, leaving "Dr., Prof.". The middle names and suffixes below are
                // flattened the same way.
                data[0] = vCard.getStructuredName().getPrefixes().toString().replaceAll("[\\[\\]]", "");
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        try {
            data[1] = vCard.getStructuredName().getGiven();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        try {
            if (vCard.getStructuredName().getAdditionalNames().size() > 0) {
                data[2] = vCard.getStructuredName().getAdditionalNames().toString().replaceAll("[\\[\\]]", "");
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        try {
            data[3] = vCard.getStructuredName().getFamily();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        try {
            if (vCard.getStructuredName().getSuffixes().size() > 0) {
                data[4] = vCard.getStructuredName().getSuffixes().toString().replaceAll("[\\[\\]]", "");
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        try {
            // A card with no nickname throws on the null and is caught, so cell 5 keeps its
            // previous value.
            data[5] = vCard.getNickname().getValues().toString().replaceAll("[\\[\\]]", "");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // The same list is reused later by the URL section, which looks up group labels from it.
        List<RawProperty> props = null;
        try {
            props = vCard.getExtendedProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String type = "";
        // Each property first goes through the switch and then through the if-chain. An X-ABLabel
        // property is therefore both recorded in the map and checked for Apple Watch or School
        // phones.
        for (RawProperty prop : props) {

            switch (prop.getPropertyName()) {
                case "X-PHONETIC-FIRST-NAME":
                    data[6] = prop.getValue();
                    break;
                case "X-PHONETIC-LAST-NAME":
                    data[7] = prop.getValue();
                    break;
                case "X-PHONETIC-ORG":
                    data[11] = prop.getValue();
                    break;
                case "X-ABLabel":
                    MapItem.put(prop.getGroup(), prop.getValue());
                    break;
                case "X-SOCIALPROFILE":
                    // The social network is recognised by a substring of the TYPE parameter, so a
                    // type such as "twitter" or "x-twitter" both land in cell 55. A profile with
                    // no TYPE, or an unknown network, is dropped.
                    type = prop.getParameter("TYPE");
                    if (type != null) {
                        if (type.contains("twitter")) {
                            if (data[55] == null) {
                                data[55] = prop.getValue();
                            } else {
                                data[55] = data[55] + "\r\n" + prop.getValue();
                            }
                        } else if (type.contains("facebook")) {
                            if (data[56] == null) {
                                data[56] = prop.getValue();
                            } else {
                                data[56] = data[56] + "\r\n" + prop.getValue();
                            }
                        } else if (type.contains("linkedin")) {
                            if (data[57] == null) {
                                data[57] = prop.getValue();
                            } else {
                                data[57] = data[57] + "\r\n" + prop.getValue();
                            }
                        } else if (type.contains("flickr")) {
                            if (data[58] == null) {
                                data[58] = prop.getValue();
                            } else {
                                data[58] = data[58] + "\r\n" + prop.getValue();
                            }
                        } else if (type.contains("myspace")) {
                            if (data[59] == null) {
                                data[59] = prop.getValue();
                            } else {
                                data[59] = data[59] + "\r\n" + prop.getValue();
                            }

                        } else if (type.contains("sinaweibo")) {
                            if (data[60] == null) {
                                data[60] = prop.getValue();
                            } else {
                                data[60] = data[60] + "\r\n" + prop.getValue();
                            }
                        }
                    }
                    break;
            }
            // The date's label is expected to be the property that comes straight after it in the
            // list. Only a following value containing "Anniversary" makes this date the
            // anniversary.
            if (prop.getPropertyName().equals("X-ABDATE")) {
                // indexOf returns the position of the first equal element, and the next property
                // is the one after that position.
                int currIndex = props.indexOf(prop);
                currIndex++;
                if (currIndex >= 0 && currIndex < props.size()) {
                    RawProperty nextProp = props.get(currIndex);
                    if (nextProp != null && prop.getValue() != null) {
                        if (nextProp.getValue().contains("Anniversary")) {
                            try {

                                String aniver = prop.getValue();
                                // A value that already has separators is copied as it is. A
                                // compact value is taken as year, month and day digits and
                                // reordered.
                                if (aniver.contains("-") || aniver.contains("/")) {
                                    data[48] = aniver;
                                } else {
                                    // For "20100315", characters 6 to 8 give "15", characters 4 to
                                    // 6 give "03" and characters 0 to 4 give "2010", so the result
                                    // is "15-03-2010". A value shorter than eight characters
                                    // throws and is caught.
                                    String aniverDate = aniver.substring(6, 8);
                                    aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                                    aniverDate = aniverDate + "-" + aniver.substring(0, 4);
                                    data[48] = aniverDate;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } else if (prop.getPropertyName().equals("X-ABRELATEDNAMES")) {
                // A related name is paired with its label through the shared group. The label is
                // the first other property in that group whose value differs from the name.
                try {
                    if (prop.getValue() != null) {
                        for (RawProperty otherProp : props) {
                            // Properties without a group are never paired, so an ungrouped related
                            // name is not exported.
                            if (prop.getGroup() != null && otherProp.getGroup() != null && prop.getGroup().equals(otherProp.getGroup())) {
                                if (!prop.getValue().equals(otherProp.getValue())) {
                                    String valueOfRelation = otherProp.getValue();
                                    // strip the "_$!<" and ">!$_" label markers
                                    if (otherProp.getValue().contains("_$!<")) {
                                        // The marker wrapper is four characters on each side, so
                                        // "_$!<Mother>!$_" becomes "Mother". A custom label
                                        // without the wrapper is kept whole.
                                        valueOfRelation = valueOfRelation.substring(4, valueOfRelation.length() - 4);
                                    }

                                    // Cells 71 and 72 are parallel lists. Line n of cell 71 is the
                                    // relation and line n of cell 72 is the name, so both must
                                    // always be appended together.
                                    if (data[71] == null) {
                                        data[71] = valueOfRelation;
                                    } else {
                                        data[71] = data[71] + "\r\n" + valueOfRelation;
                                    }

                                    if (data[72] == null) {
                                        data[72] = prop.getValue();
                                    } else {
                                        data[72] = data[72] + "\r\n" + prop.getValue();
                                    }
                                    // Only the first matching partner is used, so each related
                                    // name adds exactly one line to each of the two cells.
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (prop.getPropertyName().equals("X-ABLabel")) {
                List<Telephone> tele = null;
                try {
                    tele = vCard.getTelephoneNumbers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A phone whose group carries the "APPLE WATCH" label goes to cell 22, and one
                // whose label contains "School" goes to cell 18. These are plain assignments, so a
                // later match replaces an earlier one.
                if (prop.getValue() != null) {
                    if (prop.getValue().equals("APPLE WATCH")) {
                        for (Telephone tel : tele) {
                            if (tel.getGroup() != null && prop.getGroup() != null) {
                                if (tel.getGroup().equals(prop.getGroup())) {
                                    data[22] = tel.getText();
                                }
                            }
                        }
                    } else if (prop.getValue().contains("School")) {
                        for (Telephone tel : tele) {
                            if (tel.getGroup() != null && prop.getGroup() != null) {
                                if (tel.getGroup().equals(prop.getGroup())) {
                                    data[18] = tel.getText();
                                }
                            }
                        }
                    }
                }
            } else if (prop.getPropertyName().equals("X-MS-ASSISTANT")) {
                // The assistant, spouse and manager properties add a fixed label to cell 71 and
                // the value to cell 72. This keeps both cells line-aligned with the related names
                // written above.
                if (data[71] == null) {
                    data[71] = "Assistant";
                } else {
                    data[71] = data[71] + "\r\nAssistant";
                }
                if (data[72] == null) {
                    data[72] = prop.getValue();
                } else {
                    data[72] = data[72] + "\r\n" + prop.getValue();
                }

            } else if (prop.getPropertyName().equals("X-MS-SPOUSE")) {
                if (data[71] == null) {
                    data[71] = "Spouse";
                } else {
                    data[71] = data[71] + "\r\nSpouse";
                }
                if (data[72] == null) {
                    data[72] = prop.getValue();
                } else {
                    data[72] = data[72] + "\r\n" + prop.getValue();
                }
            } else if (prop.getPropertyName().equals("X-MS-MANAGER")) {
                if (data[71] == null) {
                    data[71] = "Manager";
                } else {
                    data[71] = data[71] + "\r\nManager";
                }
                if (data[72] == null) {
                    data[72] = prop.getValue();
                } else {
                    data[72] = data[72] + "\r\n" + prop.getValue();
                }

            }

        }

        try {
            // Only the first title is exported. A card with no titles throws on get(0), which is
            // caught.
            data[8] = vCard.getTitles().get(0).getValue();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        try {
            // The first organisation value goes to cell 10. Cell 9 below takes the second value,
            // the unit.
            data[10] = vCard.getOrganization().getValues().get(0);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        try {
            if (vCard.getOrganization().getValues().size() > 0) {
                data[9] = vCard.getOrganization().getValues().get(1);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        List<Telephone> tele = null;
        try {
            tele = vCard.getTelephoneNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each number goes into exactly one cell, chosen by the first branch that matches. This is
        // why the combined fax checks must come before the plain HOME and WORK checks. A number
        // typed HOME and FAX lands in cell 20 and not in cell 14.
        for (Telephone tel : tele) {
            // The parameter list prints as "[IPHONE, CELL, VOICE]". The substring test therefore
            // matches only when those three types appear together in this order.
            if (tel.getParameters().get("TYPE").toString().contains("IPHONE, CELL, VOICE")) {
                if (data[13] == null) {
                    data[13] = tel.getText();
                } else {
                    data[13] = data[13] + ", " + tel.getText();
                }
            } else if (tel.getParameters().get("TYPE").toString().contains("MAIN")) {
                if (data[16] == null) {
                    data[16] = tel.getText();
                } else {
                    data[16] = data[16] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains(TelephoneType.HOME) && tel.getTypes().contains(TelephoneType.FAX)) {
                if (data[20] == null) {
                    data[20] = tel.getText();
                } else {
                    data[20] = data[20] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains(TelephoneType.WORK) && tel.getTypes().contains(TelephoneType.FAX)) {
                if (data[21] == null) {
                    data[21] = tel.getText();
                } else {
                    data[21] = data[21] + ", " + tel.getText();
                }
            } else if (tel.getParameters().get("TYPE").toString().contains("WORK, FAX")) {
                if (data[21] == null) {
                    data[21] = tel.getText();
                } else {
                    data[21] = data[21] + ", " + tel.getText();
                }
            } else if (tel.getParameters().get("TYPE").toString().contains("HOME, FAX")) {
                if (data[20] == null) {
                    data[20] = tel.getText();
                } else {
                    data[20] = data[20] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains(TelephoneType.HOME)) {
                if (data[14] == null) {

                    data[14] = tel.getText();
                } else {
                    data[14] = data[14] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains(TelephoneType.WORK)) {
                if (data[15] == null) {
                    data[15] = tel.getText();
                } else {
                    data[15] = data[15] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains(TelephoneType.PAGER)) {
                if (data[17] == null) {
                    data[17] = tel.getText();
                } else {
                    data[17] = data[17] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains("IPHONE")) {
                if (data[13] == null) {
                    data[13] = tel.getText();
                } else {
                    data[13] = data[13] + ", " + tel.getText();
                }
            } else if (tel.getTypes().contains(TelephoneType.CELL)) {
                if (data[12] == null) {
                    data[12] = tel.getText();
                } else {
                    data[12] = data[12] + ", " + tel.getText();
                }
            } else {

                // A number with no recognised type is classified by its group's label. If no label
                // is found, type is set to an empty string, so the equals and contains calls below
                // always work on a non-null value.
                type = "";
                try {
                    type = MapItem.get(tel.getGroup());
                } catch (Exception e) {
                    e.getMessage();
                }
                if (type == null) {
                    type = "";
                }
                List<RawProperty> rawProperties = vCard.getExtendedProperties();
                boolean matched = false;
                // The first X-ABLabel in the number's group that names a home fax, work fax or
                // voice service decides the cell. It sets matched so the fallbacks below do not
                // write the number a second time.
                if (tel.getGroup() != null) {
                    for (RawProperty rawProperty : rawProperties) {
                        if (tel.getGroup().equals(rawProperty.getGroup())) {
                            if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("homeFax")) {
                                if (data[20] == null) {
                                    data[20] = tel.getText();
                                } else {
                                    data[20] = data[20] + ", " + tel.getText();
                                }
                                matched = true;
                                break;

                            } else if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("workFax")) {
                                if (data[21] == null) {
                                    data[21] = tel.getText();
                                } else {
                                    data[21] = data[21] + ", " + tel.getText();
                                }
                                matched = true;
                                break;

                            } else if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("googleVoice")) {
                                if (data[19] == null) {
                                    data[19] = tel.getText();
                                } else {
                                    data[19] = data[19] + ", " + tel.getText();
                                }
                                matched = true;
                                break;

                            } else if (rawProperty.getPropertyName().equals("X-ABDATE")) {
                                int currIndex = rawProperties.indexOf(rawProperty);
                                currIndex++;
                                if (rawProperties.get(currIndex).getValue().contains("Anniversary")) {
                                    String aniver = rawProperty.getValue();

                                    String aniverDate = aniver.substring(6, 8);
                                    aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                                    aniverDate = aniverDate + "-" + aniver.substring(0, 4);
                                    data[31] = aniverDate;
                                }
                                break;
                            }
                        }
                    }
                }
                // A grouped number labelled Apple Watch or School was already placed by the label
                // scan in the property loop. Skipping it here keeps it from being written twice.
                if (matched || (tel.getGroup() != null && (type.equals("APPLE WATCH") || type.contains("School")))) {
                    // already written while reading the labels above
                } else if (type.equals("APPLE WATCH")) {
                    if (data[22] == null) {
                        data[22] = tel.getText();
                    } else {
                        data[22] = data[22] + ", " + tel.getText();
                    }
                } else if (type.equals("_$!<School>!$_")) {
                    if (data[18] == null) {
                        data[18] = tel.getText();
                    } else {
                        data[18] = data[18] + ", " + tel.getText();
                    }
                } else {
                    // Any other number goes to cell 19, except faxes. A fax with no home or work
                    // marking is not exported at all.
                    if (!tel.getParameters().get("TYPE").toString().contains("FAX")) {
                        if (data[19] == null) {
                            data[19] = tel.getText();
                        } else {
                            data[19] = data[19] + ", " + tel.getText();
                        }
                    }
                }

            }
        }

        List<Email> emails = null;
        try {
            emails = vCard.getEmails();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only addresses typed INTERNET are considered, and any other email is left out of the
        // row. Within those, HOME goes to cell 23 and WORK to cell 24, and the rest are sorted by
        // label.
        for (Email email : emails) {
            if (email.getTypes().contains(EmailType.INTERNET)) {
                if (email.getTypes().contains(EmailType.HOME)) {
                    if (data[23] == null) {
                        data[23] = email.getValue();
                    } else {
                        data[23] = data[23] + ", " + email.getValue();
                    }
                } else if (email.getTypes().contains(EmailType.WORK)) {
                    if (data[24] == null) {
                        data[24] = email.getValue();
                    } else {
                        data[24] = data[24] + ", " + email.getValue();
                    }
                } else {
                    type = "";
                    try {
                        type = MapItem.get(email.getGroup());
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (type == null) {
                        type = "";
                    }
                    // Only the exact wrapped School label sends an address to cell 25. Every other
                    // label, or no label, goes to cell 26.
                    if (type.equals("_$!<School>!$_")) {
                        if (data[25] == null) {
                            data[25] = email.getValue();
                        } else {
                            data[25] = data[25] + ", " + email.getValue();
                        }
                    } else {
                        if (data[26] == null) {
                            data[26] = email.getValue();
                        } else {
                            data[26] = data[26] + ", " + email.getValue();
                        }
                    }
                }
            }
        }

        List<Address> addresses = null;
        try {
            addresses = vCard.getAddresses();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Addresses fill four groups of five cells: home at 27 to 31, work at 32 to 36, a School
        // label at 37 to 41 and everything else at 42 to 46. Each group holds street, locality,
        // region, postal code and country in that order.
        for (Address addr : addresses) {
            if (addr.getTypes().contains(AddressType.HOME)) {
                // Only the street cell decides whether this is the first address of its kind. On
                // the first address, each part is set only when it is non-empty.
                if (data[27] == null) {
                    if (addr.getStreetAddresses().size() > 0) {
                        data[27] = addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getLocalities().size() > 0) {
                        data[28] = addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getRegions().size() > 0) {
                        data[29] = addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getPostalCodes().size() > 0) {
                        data[30] = addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getCountries().size() > 0) {
                        data[31] = addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                    }
                } else {
                    // A later address adds ";\r\n" and its part to all five cells, including empty
                    // parts. For example, a second home address with no region gives the region
                    // cell "CA;\r\n", which keeps the lines of the five cells aligned.
                    data[27] = data[27] + ";\r\n" + addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                    data[28] = data[28] + ";\r\n" + addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                    data[29] = data[29] + ";\r\n" + addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                    data[30] = data[30] + ";\r\n" + addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                    data[31] = data[31] + ";\r\n" + addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                }
            } else if (addr.getTypes().contains(AddressType.WORK)) {
                if (data[32] == null) {
                    if (addr.getStreetAddresses().size() > 0) {
                        data[32] = addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getLocalities().size() > 0) {
                        data[33] = addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getRegions().size() > 0) {
                        data[34] = addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getPostalCodes().size() > 0) {
                        data[35] = addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                    }
                    if (addr.getCountries().size() > 0) {
                        data[36] = addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                    }
                } else {
                    data[32] = data[32] + ";\r\n" + addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                    data[33] = data[33] + ";\r\n" + addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                    data[34] = data[34] + ";\r\n" + addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                    data[35] = data[35] + ";\r\n" + addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                    data[36] = data[36] + ";\r\n" + addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                }
            } else {
                // An address with neither HOME nor WORK type is routed by its group's label.
                type = "";
                try {
                    type = MapItem.get(addr.getGroup());
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                if (type == null) {
                    type = "";
                }
                if (type.equals("_$!<School>!$_")) {
                    if (data[37] == null) {
                        if (addr.getStreetAddresses().size() > 0) {
                            data[37] = addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getLocalities().size() > 0) {
                            data[38] = addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getRegions().size() > 0) {
                            data[39] = addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getPostalCodes().size() > 0) {
                            data[40] = addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getCountries().size() > 0) {
                            data[41] = addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                        }

                    } else {
                        data[37] = data[37] + ";\r\n" + addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                        data[38] = data[38] + ";\r\n" + addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                        data[39] = data[39] + ";\r\n" + addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                        data[40] = data[40] + ";\r\n" + addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                        data[41] = data[41] + ";\r\n" + addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                    }
                } else {
                    if (data[42] == null) {
                        if (addr.getStreetAddresses().size() > 0) {
                            data[42] = addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getLocalities().size() > 0) {
                            data[43] = addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getRegions().size() > 0) {
                            data[44] = addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getPostalCodes().size() > 0) {
                            data[45] = addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                        }
                        if (addr.getCountries().size() > 0) {
                            data[46] = addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                        }
                    } else {
                        data[42] = data[42] + ";\r\n" + addr.getStreetAddresses().toString().replaceAll("[\\[\\]]", "");
                        data[43] = data[43] + ";\r\n" + addr.getLocalities().toString().replaceAll("[\\[\\]]", "");
                        data[44] = data[44] + ";\r\n" + addr.getRegions().toString().replaceAll("[\\[\\]]", "");
                        data[45] = data[45] + ";\r\n" + addr.getPostalCodes().toString().replaceAll("[\\[\\]]", "");
                        data[46] = data[46] + ";\r\n" + addr.getCountries().toString().replaceAll("[\\[\\]]", "");
                    }
                }
            }
        }
        try {
            // A card without a birthday throws on the null and is caught, so cell 47 stays
            // unchanged.
            data[47] = smd.format(vCard.getBirthday().getDate());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        try {
            // This uses the first X-ABDATE only when its group's label mentions Anniversary, and
            // only if the property loop did not already fill cell 48. If that date property is
            // missing, or its group has no label, the lookup throws and the code falls back to the
            // X-MS-ANNIVERSARY property.
            RawProperty dateprop = vCard.getExtendedProperty("X-ABDATE");
            if (MapItem.get(dateprop.getGroup()).contains("Anniversary")) {
                if (data[48] == null) {
                    data[48] = dateprop.getValue();
                }
            }
        } catch (Exception e) {
            try {
                // This uses the same digit reordering as above, so "20100315" gives "15-03-2010".
                // It runs only when the X-ABDATE lookup failed, not when that lookup simply found
                // a different label.
                String aniver = vCard.getExtendedProperty("X-MS-ANNIVERSARY").getValue();
                String aniverDate = aniver.substring(6, 8);
                aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                aniverDate = aniverDate + "-" + aniver.substring(0, 4);
                data[48] = aniverDate;
                System.err.println(e.getMessage());
            } catch (Exception innerException) {
                System.err.println(innerException.getMessage());
            }
        }
        List<Url> urls = null;
        try {
            urls = vCard.getUrls();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // URLs with a TYPE parameter are sorted by it: HOME to cell 50, WORK to cell 51 and OTHER
        // to cell 54. Labelled groups add home page (49), school (52) and blog (53).
        for (Url url : urls) {
            try {
                // getParameter returns null when there is no TYPE, so calling contains throws.
                // That sends such URLs to the catch block below.
                if (url.getParameter("TYPE").contains("HOME")) {
                    if (data[50] == null) {
                        data[50] = url.getValue();
                    } else {
                        data[50] = data[50] + "\r\n" + url.getValue();
                    }
                } else if (url.getParameter("TYPE").contains("WORK")) {
                    if (data[51] == null) {
                        data[51] = url.getValue();
                    } else {
                        data[51] = data[51] + "\r\n" + url.getValue();
                    }
                } else if (url.getParameter("TYPE").contains("OTHER")) {
                    if (data[54] == null) {
                        data[54] = url.getValue();
                    } else {
                        data[54] = data[54] + "\r\n" + url.getValue();
                    }
                } else {
                    type = "";
                    try {
                        type = MapItem.get(url.getGroup());
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (type == null) {
                        type = "";
                    }
                    // For a typed URL that matched none of the three types, the first property in
                    // the same group whose value names a home page, blog or profile decides the
                    // cell. These are plain assignments, so they replace any earlier value.
                    for (RawProperty rawProperty : props) {
                        if (rawProperty.getGroup() != null) {
                            if (url.getGroup() != null && url.getGroup().equals(rawProperty.getGroup())) {
                                if (rawProperty.getValue().contains("homePage")) {
                                    data[49] = url.getValue();
                                    break;
                                } else if (rawProperty.getValue().contains("HomePage")) {
                                    data[49] = url.getValue();
                                    break;
                                } else if (rawProperty.getValue().equals("BLOG")) {
                                    data[53] = url.getValue();
                                    break;

                                } else if (rawProperty.getValue().equals("PROFILE")) {
                                    data[50] = url.getValue();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // URL without a TYPE parameter: classify it by its group label
                type = "";
                // Here the label from the map is used as well as the values of the properties in
                // the URL's group. A URL with no group throws on the equals call, which is caught
                // and printed for each grouped property, and the URL is not exported.
                try {
                    type = MapItem.get(url.getGroup());
                } catch (Exception innerException) {
                    innerException.getMessage();
                }
                if (type == null) {
                    type = "";
                }
                for (RawProperty rawProperty : props) {
                    if (rawProperty.getGroup() != null) {
                        try {
                            if (url.getGroup().equals(rawProperty.getGroup())) {
                                if (rawProperty.getValue().equals("homePage")) {
                                    data[49] = url.getValue();
                                    break;
                                } else if (rawProperty.getValue().equals("BLOG")) {
                                    data[53] = url.getValue();
                                    break;
                                } else if (rawProperty.getValue().equals("PROFILE")) {
                                    data[50] = url.getValue();
                                    break;
                                } else if (type.equals("_$!<HomePage>!$_")) {
                                    if (data[49] == null) {
                                        data[49] = url.getValue();
                                    } else {
                                        data[49] = data[49] + "\r\n" + url.getValue();
                                    }
                                } else if (type.equals("_$!<School>!$_")) {
                                    if (data[52] == null) {
                                        data[52] = url.getValue();
                                    } else {
                                        data[52] = data[52] + "\r\n" + url.getValue();
                                    }
                                } else if (type.equals("BLOG")) {
                                    if (data[53] == null) {
                                        data[53] = url.getValue();
                                    } else {
                                        data[53] = data[53] + "\r\n" + url.getValue();
                                    }
                                } else {
                                    if (data[54] == null) {
                                        data[54] = url.getValue();
                                    } else {
                                        data[54] = data[54] + "\r\n" + url.getValue();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        }
        List<Impp> impps = null;
        try {
            impps = vCard.getImpps();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chat handles are sorted by a substring of X-SERVICE-TYPE into cells 61 to 70, in the
        // order AIM, Facebook, Gadu-Gadu, Google Talk, ICQ, Jabber, MSN, QQ, Skype and Yahoo. An
        // unknown service is dropped.
        if (impps != null) {
            for (Impp impp : impps) {
                type = impp.getParameter("X-SERVICE-TYPE");
                if (type != null) {
                    if (type.contains("AIM")) {
                        // Only the scheme-specific part of the URI is kept, so "skype:name123" is
                        // exported as "name123". Several handles for one service are joined with
                        // "\r\n".
                        data[61] = (data[61] == null) ? impp.getUri().getSchemeSpecificPart() : data[61] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("FACEBOOK")) {
                        data[62] = (data[62] == null) ? impp.getUri().getSchemeSpecificPart() : data[62] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("GADUGADU")) {
                        data[63] = (data[63] == null) ? impp.getUri().getSchemeSpecificPart() : data[63] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("GOOGLETALK")) {
                        data[64] = (data[64] == null) ? impp.getUri().getSchemeSpecificPart() : data[64] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("ICQ")) {
                        data[65] = (data[65] == null) ? impp.getUri().getSchemeSpecificPart() : data[65] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("JABBER")) {
                        data[66] = (data[66] == null) ? impp.getUri().getSchemeSpecificPart() : data[66] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("MSN")) {
                        data[67] = (data[67] == null) ? impp.getUri().getSchemeSpecificPart() : data[67] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("QQ")) {
                        data[68] = (data[68] == null) ? impp.getUri().getSchemeSpecificPart() : data[68] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("SKYPE")) {
                        data[69] = (data[69] == null) ? impp.getUri().getSchemeSpecificPart() : data[69] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    } else if (type.contains("YAHOO")) {
                        data[70] = (data[70] == null) ? impp.getUri().getSchemeSpecificPart() : data[70] + "\r\n" + impp.getUri().getSchemeSpecificPart();
                    }
                } else {
                    // An entry without a service type is reported on standard output and skipped,
                    // so it adds nothing to the row.
                    System.out.println("Warning: Null service type for IMPP with URI " + impp.getUri());
                }
            }
        }

        //Notes start from index 73
        List<Note> notes = null;
        try {
            notes = vCard.getNotes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int indexForCustom = 129;
        // All notes are merged into the single cell 73, separated by a space.
        for (int i1 = 0; i1 < notes.size(); i1++) {

            // A note containing a colon is split on any line ending first. Only its colon-free
            // lines are kept, so "Met at fair\nPhone: 123" adds just "Met at fair".
            if (notes.get(i1).getValue().contains(":")) {
                String[] lines = notes.get(i1).getValue().split("\r\n|\r|\n");
                for (int j = 0; j < lines.length; j++) {
                    String valueIts = lines[j];
                    // lines with a ":" are skipped
                    if (!valueIts.contains(":")) {
                        if (data[73] == null) {
                            data[73] = valueIts;
                        } else {
                            data[73] = data[73] + " " + valueIts;
                        }
                    }
                }

            } else {
                if (data[73] == null) {
                    data[73] = notes.get(i1).getValue();
                } else {
                    data[73] = data[73] + " " + notes.get(i1).getValue();
                }
            }

        }

        // The array returned is the same array that was passed in, now filled with the values from
        // this card.
        return data;
    }

    /**
     * Copies the resource at urlLink into the file at path, creating or replacing that file. Any
     * failure, such as a bad link, a network error or a folder that cannot be written, is printed
     * as a stack trace and not thrown, so the caller carries on with its next photo.
     */
    static void downloadProfile(String urlLink, String path) {
        try {
            URL url = new URL(urlLink);
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            File file = new File(path);
            FileOutputStream fis = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns up to 1024 bytes per call and -1 at the end of the stream. Writing
            // exactly count bytes keeps the last, partly filled buffer from adding stale bytes to
            // the file.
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
