/*
 * Flattens one parsed ezvcard VCard into a caller-supplied String array, writing each property
 * into a fixed index so the array holds one record per card. writeData walks the card in a set
 * order. Photos are saved to disk first, with remote ones fetched through downloadProfile. Then
 * come names, notes, extended properties, birthday, addresses, telephones, URLs, organizations,
 * emails and the remaining single-valued properties. Later steps read slots that earlier steps
 * filled, such as the initials built from the name slots and the phone value-label pairs built
 * from the phone slots, so the order of steps matters. The same array is returned, changed in
 * place.
 */
package code;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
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
import ezvcard.property.Revision;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

interface ConvertCSV {

    /**
     * Interface fields are implicitly public static final, so every caller shares this one
     * formatter. writeData does not use it: it declares a local formatter with the same dd-MM-yyyy
     * pattern, which shadows this field inside the method.
     */
    SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Fills data in place and returns that same array. The highest index written is 143, so data
     * must hold at least 144 elements. Slots are expected to start null, because many steps write
     * only while a slot is still null, or append when it already holds text. path is the folder
     * that receives profile images. The folder is created only when the card actually has photos.
     */
    static String[] writeData(VCard vCard, String path, String[] data) {
        StringJoiner valueToJoin = null;

        // Images are handled only when the Main_Frame.profilePicture flag is set; otherwise
        // data[6] keeps whatever the caller put there. Any exception inside this block replaces
        // data[6] with No Attachment, including the SecurityException below or a failed file
        // write. That also discards paths already recorded for earlier photos of the same card.
        if (Main_Frame.profilePicture) {
            try {
                List<Photo> photos = vCard.getPhotos();
                // Base name for saved images is the given name when the card has one, and
                // vCard_image otherwise. For a given name of Anna, the first file tried is Anna
                // followed by the extension.
                String attachFileName = "vCard_image";
                if (vCard.getStructuredName().getGiven() != null) {
                    attachFileName = vCard.getStructuredName().getGiven();
                }
                // The folder is created only if there is at least one photo to store, so cards
                // without photos never create it. mkdirs also creates any missing parent folders.
                if (!photos.isEmpty() && !new File(path).exists()) {
                    new File(path).mkdirs();
                }
                for (Photo photo : photos) {
                    // A photo carries either a URL or inline bytes. URL photos are fetched through
                    // downloadProfile, while the else branch writes the embedded bytes directly.
                    if (photo.getUrl() != null) {
                        File img;
                        // Without a declared type the image is saved with a .jpg extension. With a
                        // type, the lowercased type becomes the extension, so a type of PNG gives
                        // .png.
                        if (photo.getType() == null) {
                            int i = 1;
                            img = new File(path + File.separator + attachFileName + ".jpg");
                            // Finds the first free file name by adding a counter in parentheses.
                            // If Anna.jpg exists, the loop tries Anna(1).jpg, then Anna(2).jpg,
                            // and stops at the first name not on disk, so an existing file is
                            // never overwritten.
                            while (img.exists()) {
                                img = new File(path + File.separator + attachFileName + "(" + i++ + ").jpg");
                            }
                        } else {
                            int i = 1;
                            img = new File(path + File.separator + attachFileName + "." + photo.getType().toLowerCase());
                            while (img.exists()) {
                                img = new File(path + File.separator + attachFileName + "(" + i++ + ")." + photo.getType().toLowerCase());
                            }
                        }
                        // Resolves both the image file and the folder to canonical form and
                        // requires the image to lie under the folder. A given name containing path
                        // segments such as ../ can resolve outside the folder. That case throws,
                        // and the outer catch turns it into No Attachment.
                        if (!img.getCanonicalFile().toPath().startsWith(new File(path + File.separator).getCanonicalFile().toPath())) {
                            throw new SecurityException("Image file outside of " + path);
                        }
                        String imgPath = img.getAbsolutePath();
                        // downloadProfile catches its own exceptions and returns nothing. The path
                        // below is therefore recorded even when the download did not complete.
                        downloadProfile(photo.getUrl(), imgPath);
                        // Several photos accumulate in data[6], separated by CRLF. Two saved
                        // images give the first path, a CRLF, then the second path.
                        if (data[6] == null) {
                            data[6] = imgPath;
                        } else {
                            data[6] = data[6] + "\r\n" + imgPath;
                        }
                    } else {
                        // Inline photo: the embedded bytes are written unchanged. Unlike the URL
                        // branch, this one always builds the extension from photo.getType(). A
                        // photo with neither a URL nor a type throws here and ends in the No
                        // Attachment result.
                        byte[] imgdata = photo.getData();
                        File img;
                        int i = 1;
                        img = new File(path + File.separator + attachFileName + "." + photo.getType().toLowerCase());
                        while (img.exists()) {
                            img = new File(path + File.separator + attachFileName + "(" + i++ + ")." + photo.getType().toLowerCase());
                        }
                        // Applies the same canonical containment check as the URL branch before
                        // any bytes are written, so nothing is created outside the folder.
                        if (!img.getCanonicalFile().toPath().startsWith(new File(path + File.separator).getCanonicalFile().toPath())) {
                            throw new SecurityException("Image file outside of " + path);
                        }
                        // The stream is opened on the unique name chosen above, and the whole byte
                        // array is written in one call before the stream is closed.
                        OutputStream out = new FileOutputStream(img);
                        out.write(imgdata);
                        out.close();
                        if (data[6] == null) {
                            data[6] = img.getAbsolutePath();
                        } else {
                            data[6] = data[6] + "\r\n" + img.getAbsolutePath();
                        }
                    }
                }
            } catch (Exception e) {
                data[6] = "No Attachment";
            }
        }

        List<StructuredName> structureNames = null;
        try {
            structureNames = vCard.getStructuredNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each structured name overwrites the same slots, so with several N properties the last
        // one wins for given (45), family (73) and language (72). data[132] is not cleared between
        // iterations. A later name without a given part therefore appends to the text left by an
        // earlier one.
        for (StructuredName structuredName : structureNames) {
            data[45] = structuredName.getGiven();
            data[73] = structuredName.getFamily();
            // Additional names are joined with single spaces, so Maria and Luisa become Maria
            // Luisa. The slot is written only when at least one additional name exists, so an
            // empty list leaves data[79] untouched.
            valueToJoin = new StringJoiner(" ");
            List<String> additionalNames = structuredName.getAdditionalNames();
            for (String additionalName : additionalNames) {
                valueToJoin.add(additionalName);
            }
            if (additionalNames.size() > 0) {
                data[79] = valueToJoin.toString();
            }
            // Suffixes go to data[133] and prefixes to data[135], joined with spaces in the same
            // way. Prefixes stay in their own slot and never enter the composed full name below.
            List<String> suffixes = structuredName.getSuffixes();
            valueToJoin = new StringJoiner(" ");
            for (String suffix : suffixes) {
                valueToJoin.add(suffix);
            }
            if (suffixes.size() > 0) {
                data[133] = valueToJoin.toString();
            }
            List<String> prefixes = structuredName.getPrefixes();
            valueToJoin = new StringJoiner(" ");
            for (String prefixe : prefixes) {
                valueToJoin.add(prefixe);
            }
            if (prefixes.size() > 0) {
                data[135] = valueToJoin.toString();
            }
            // The language parameter of the N property is stored here. It is replaced later if the
            // card has LANG properties.
            data[72] = structuredName.getLanguage();
            // Composes data[132] in the order given, additional, family, suffix, skipping null
            // parts. Anna, Maria, Berg and Jr. give Anna Maria Berg Jr., while a card with only a
            // family name gives just Berg. A non-null result is then copied to data[50].
            if (data[45] != null) {
                data[132] = data[45];
            }
            if (data[79] != null) {
                data[132] = (data[132] != null) ? data[132] + " " + data[79] : data[79];
            }
            if (data[73] != null) {
                data[132] = (data[132] != null) ? data[132] + " " + data[73] : data[73];
            }
            if (data[133] != null) {
                data[132] = (data[132] != null) ? data[132] + " " + data[133] : data[133];
            }
            if (data[132] != null) {
                data[50] = data[132];
            }
        }

        List<Note> notes = null;
        try {
            notes = vCard.getNotes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first note is cut to at most its first 100 characters. Every later note is appended
        // in full after a space, so data[143] can grow past 100 characters when a card has several
        // notes.
        for (Note note : notes) {
            if (data[143] == null) {
                if (note.getValue().length() > 100) {
                    data[143] = note.getValue().substring(0, 100);
                } else {
                    data[143] = note.getValue();
                }
            } else {
                data[143] = data[143] + " " + note.getValue();
            }

        }

        // Initials are the first character of the given, additional and family names, each
        // followed by a dot, so Anna Maria Berg gives A.M.B. This reads data[45], data[79] and
        // data[73], which the name loop fills, so it must run after that loop.
        String initialsFieldValue = null;
        if (data[45] != null) {
            initialsFieldValue = data[45].charAt(0) + "";
        }
        if (data[79] != null) {
            initialsFieldValue = initialsFieldValue + "." + data[79].charAt(0);
        }
        if (data[73] != null) {
            initialsFieldValue = initialsFieldValue + "." + data[73].charAt(0);
        }
        if (initialsFieldValue != null) {
            data[67] = initialsFieldValue + ".";
        }

        // Builds a family-first name in data[44]: the family name, then a comma and the given
        // name, then a space and the additional names. Anna Maria Berg becomes Berg, Anna Maria,
        // and a card with only a given name yields just Anna.
        if (data[73] != null) {
            data[44] = data[73];
        }
        if (data[45] != null) {
            if (data[44] != null) {
                data[44] = data[44] + ", " + data[45];
            } else {
                data[44] = data[45];
            }
        }
        if (data[79] != null) {
            if (data[44] != null) {
                data[44] = data[44] + " " + data[79];
            } else {
                data[44] = data[79];
            }
        }

        // Telephones are fetched here as well because the X-ABLabel handling below matches fax
        // labels to telephone numbers by group.
        List<Telephone> tels = null;
        List<RawProperty> rawProperties = null;
        try {
            tels = vCard.getTelephoneNumbers();
            rawProperties = vCard.getExtendedProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each extended property goes through two independent chains. The first if-else chain
        // stops at the first matching rule, so order decides: a property named X-MS-SPOUSE never
        // reaches the TYPE tests. The second chain then handles grouped labels and Manager or
        // Assistant values for the same property.
        for (RawProperty rawProperty : rawProperties) {
            if (rawProperty.getPropertyName().equals("X-MS-SPOUSE")) {
                data[129] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-MS-ASSISTANT")) {
                data[4] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").contains("ASSISTANT")) {
                data[5] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-MS-ANNIVERSARY")) {
                // A value containing a dash is stored as written. Otherwise it is read as yyyyMMdd
                // and reordered to dd-MM-yyyy, so 20200315 becomes 15-03-2020. The reordered form
                // fills data[3] only while it is empty, whereas the dashed form always overwrites.
                // A value shorter than eight characters throws in substring, and the catch stores
                // it raw.
                String aniver = rawProperty.getValue();
                try {
                    if (aniver != null) {
                        if (aniver.contains("-")) {
                            data[3] = aniver;
                        } else {
                            String aniverDate = aniver.substring(6, 8);
                            aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                            aniverDate = aniverDate + "-" + aniver.substring(0, 4);
                            if (data[3] == null) {
                                data[3] = aniverDate;
                            }
                        }
                    }
                } catch (Exception e) {
                    data[3] = aniver;
                    e.printStackTrace();
                }
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("VOICE, COMPANY")) {
                data[26] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("VOICE, CALLBACK")) {
                // Callback numbers accumulate in data[20], separated by a comma and a space. The
                // next branch catches CALLBACK in other positions or in lower case.
                if (data[20] == null) {
                    data[20] = rawProperty.getValue();
                } else {
                    data[20] = data[20] + ", " + rawProperty.getValue();
                }
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("CALLBACK") || rawProperty.getParameters().get("TYPE").toString().contains("callback")) {
                if (data[20] == null) {
                    data[20] = rawProperty.getValue();
                } else {
                    data[20] = data[20] + ", " + rawProperty.getValue();
                }
            } else if (rawProperty.getPropertyName().equals("X-MS-IMADDRESS")) {
                data[65] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-MS-MANAGER")) {
                data[77] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("VOICE, RADIO")) {
                data[120] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("CUSTOM1")) {
                data[137] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("CUSTOM2")) {
                data[138] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("CUSTOM3")) {
                data[139] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("CUSTOM4")) {
                data[140] = rawProperty.getValue();
            } else if (rawProperty.getParameters().get("TYPE").toString().contains("TTYTDD")) {
                data[136] = rawProperty.getValue();
            } else if (rawProperty.getPropertyName().equals("X-ABDATE")) {
                // An X-ABDATE value counts as an anniversary only when the next property in the
                // list has a value containing Anniversary. indexOf returns the first equal
                // element. For the last property, get throws, and the outer catch prints and
                // ignores the exception. The date is then converted as in the X-MS-ANNIVERSARY
                // branch, e.g. 20200315 to 15-03-2020.
                int currIndex = rawProperties.indexOf(rawProperty);
                currIndex++;
                try {
                    if (rawProperties.get(currIndex).getValue().contains("Anniversary")) {
                        String aniver = rawProperty.getValue();
                        if (aniver.contains("-")) {
                            data[3] = aniver;
                        } else {
                            try {
                                String aniverDate = aniver.substring(6, 8);
                                aniverDate = aniverDate + "-" + aniver.substring(4, 6);
                                aniverDate = aniverDate + "-" + aniver.substring(0, 4);
                                if (data[3] == null) {
                                    data[3] = aniverDate;
                                }
                            } catch (Exception e) {
                                data[3] = aniver;
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Second, separate chain: an X-ABLabel of homeFax or workFax marks which telephone in
            // the same group is the fax. The first telephone whose group equals this property's
            // group fills data[61] or data[16]. Telephones without a group are skipped.
            if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("homeFax")) {
                for (Telephone tel : tels) {
                    if (tel.getGroup() != null) {
                        if (tel.getGroup().equals(rawProperty.getGroup())) {
                            data[61] = tel.getText();
                            break;
                        }
                    }
                }
            } else if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("workFax")) {
                for (Telephone tel : tels) {
                    if (tel.getGroup() != null) {
                        if (tel.getGroup().equals(rawProperty.getGroup())) {
                            data[16] = tel.getText();
                            break;
                        }
                    }
                }
            } else if (rawProperty.getPropertyName().equals("X-ABLabel") && rawProperty.getValue().equals("googleVoice")) {
                // Google Voice labels are skipped
            } else if (rawProperty.getValue().contains("Manager")) {
                // Any extended property whose value contains Manager marks its group. The first
                // other property in that group with a different value becomes data[77]. A marker
                // without a group matches nothing, since equals with a null argument is false.
                for (RawProperty rawPropertyLocal : rawProperties) {
                    if (rawPropertyLocal.getGroup() != null) {
                        if (rawPropertyLocal.getGroup().equals(rawProperty.getGroup())) {
                            if (!rawPropertyLocal.getValue().equals(rawProperty.getValue())) {
                                data[77] = rawPropertyLocal.getValue();
                                break;
                            }
                        }
                    }
                }
            } else if (rawProperty.getValue().contains("Assistant")) {
                // Same group lookup for a value containing Assistant, filling data[4]. The
                // X-MS-ASSISTANT branch writes the same slot, so whichever property is processed
                // later wins.
                for (RawProperty rawPropertyLocal : rawProperties) {
                    if (rawPropertyLocal.getGroup() != null) {
                        if (rawPropertyLocal.getGroup().equals(rawProperty.getGroup())) {
                            if (!rawPropertyLocal.getValue().equals(rawProperty.getValue())) {
                                data[4] = rawPropertyLocal.getValue();
                                break;
                            }
                        }
                    }
                }
            }
        }


        // The birthday is written as dd-MM-yyyy, e.g. 15-03-2020. A birthday given only as text
        // has no Date, so data[8] is left as it was.
        SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");
        try {
            if (vCard.getBirthday() != null && vCard.getBirthday().getDate() != null) {
                data[8] = smd.format(vCard.getBirthday().getDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Address> addresses = null;
        try {
            addresses = vCard.getAddresses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each address enters exactly one branch, picked by the first matching type in this order:
        // WORK, HOME, POSTAL, OTHER in either case, then any other address, used only while
        // data[86] is empty. Within a branch, a label wins over assembling the parts. A PREF or
        // pref type also copies values into the preferred slots 1, 75, 2, 24, 29, 142, 130 and
        // 131, so the last preferred address wins.
        for (Address address : addresses) {
            // WORK is checked both in the raw TYPE values and in ezvcard's parsed address types,
            // so either form selects this branch.
            if (address.getParameters().get("TYPE").contains("WORK") || address.getTypes().contains(AddressType.WORK)) {
                if (address.getLabel() != null) {
                    data[9] = address.getLabel();
                } else {
                    // Without a label, the work address text is assembled from street, postal
                    // code, locality, region and country, joined by a comma and a space. With
                    // parts S, C, L, R and K that gives S, C, L, R, K. When street parts exist,
                    // they take the place of the extended part rather than following it.
                    String valueOfAdd = null;
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    if (values.size() > 0) {
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        valueOfAdd = valueToJoin.toString();
                    }
                    values = address.getStreetAddresses();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        valueOfAdd = valueToJoin.toString();
                    }
                    values = address.getPostalCodes();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }

                    values = address.getLocalities();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getRegions();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }

                    values = address.getCountries();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[9] = valueOfAdd;
                }
                // A preferred work address becomes the main address in data[1] and data[75], and
                // data[2] names its kind as Business.
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[1] = data[9];
                    data[75] = data[9];
                    data[2] = "Business";
                }
                // Multi-valued parts are joined with spaces. When a list is empty, the
                // single-value getter supplies the slot instead.
                if (address.getLocalities().size() > 0) {
                    List<String> values = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[10] = valueToJoin.toString();
                } else {
                    data[10] = address.getLocality();
                }
                // Each part of a preferred work address is also mirrored to the shared preferred
                // slots: locality to 24, country to 29, postal code to 142, region to 130 and
                // street to 131.
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[24] = data[10];
                }
                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[11] = valueToJoin.toString();
                } else {
                    data[11] = address.getCountry();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[29] = data[11];
                }
                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[12] = valueToJoin.toString();
                } else {
                    data[12] = address.getPoBox();
                }
                if (address.getPostalCodes().size() > 0) {
                    List<String> values = address.getPostalCodes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[13] = valueToJoin.toString();
                } else {
                    data[13] = address.getPostalCode();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[142] = data[13];
                }
                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[14] = valueToJoin.toString();
                } else {
                    data[14] = address.getRegion();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[130] = data[14];
                }
                // The work extended address has its own slot, data[84], and is never mirrored to
                // the preferred slots.
                if (address.getExtendedAddresses().size() > 0) {
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[84] = valueToJoin.toString();
                } else {
                    data[84] = address.getExtendedAddress();
                }
                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[15] = valueToJoin.toString();
                } else {
                    data[15] = address.getStreetAddress();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[131] = data[15];
                }
            } else if (address.getParameters().get("TYPE").contains("HOME") || address.getTypes().contains(AddressType.HOME)) {
                if (address.getLabel() != null) {
                    data[54] = address.getLabel();
                } else {
                    String valueOfAdd = null;
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    if (values.size() > 0) {
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        valueOfAdd = valueToJoin.toString();
                    }

                    values = address.getStreetAddresses();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[60] = valueOfAdd;
                    values = address.getPostalCodes();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getLocalities();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getRegions();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getCountries();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[54] = valueOfAdd;
                }
                // A preferred home address becomes the main address in data[1] and data[75], with
                // Home as its kind in data[2].
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[1] = data[54];
                    data[75] = data[54];
                    data[2] = "Home";
                }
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
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[24] = data[55];
                }
                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[56] = valueToJoin.toString();
                } else {
                    data[56] = address.getCountry();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[29] = data[56];
                }
                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[57] = valueToJoin.toString();
                } else {
                    data[57] = address.getPoBox();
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
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[142] = data[58];
                }
                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[59] = valueToJoin.toString();
                } else {
                    data[59] = address.getRegion();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[130] = data[59];
                }
                // The home street has no slot of its own. It is written only to data[131], and
                // only for a preferred address.
                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = valueToJoin.toString();
                    }
                } else {
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = address.getStreetAddress();
                    }
                }
            } else if (address.getParameters().get("TYPE").contains("POSTAL") || address.getTypes().contains(AddressType.POSTAL)) {
                // POSTAL addresses fill the other-address slots 86 to 92 with the same layout as
                // home, where data[92] holds only the extended and street parts. A preferred one
                // sets the kind Other.
                if (address.getLabel() != null) {
                    data[86] = address.getLabel();
                } else {
                    String valueOfAdd = null;
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    if (values.size() > 0) {
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        valueOfAdd = valueToJoin.toString();
                    }

                    values = address.getStreetAddresses();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[92] = valueOfAdd;
                    values = address.getPostalCodes();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getLocalities();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getRegions();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getCountries();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[86] = valueOfAdd;
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[1] = data[86];
                    data[75] = data[86];
                    data[2] = "Other";
                }
                if (address.getLocalities().size() > 0) {
                    List<String> values = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[87] = valueToJoin.toString();
                } else {
                    data[87] = address.getLocality();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[24] = data[87];
                }
                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[88] = valueToJoin.toString();
                } else {
                    data[88] = address.getCountry();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[29] = data[88];
                }
                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[89] = valueToJoin.toString();
                } else {
                    data[89] = address.getPoBox();
                }
                if (address.getPostalCodes().size() > 0) {
                    List<String> values = address.getPostalCodes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[90] = valueToJoin.toString();
                } else {
                    data[90] = address.getPostalCode();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[142] = data[90];
                }
                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[91] = valueToJoin.toString();
                } else {
                    data[91] = address.getRegion();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[130] = data[91];
                }
                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = valueToJoin.toString();
                    }
                } else {
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = address.getStreetAddress();
                    }
                }
            } else if (address.getParameters().get("TYPE").contains("other") || address.getParameters().get("TYPE").contains("OTHER")) {
                // OTHER, in upper or lower case, shares slots 86 to 92 with POSTAL. When a card
                // has both, the later address in the list overwrites the earlier one.
                if (address.getLabel() != null) {
                    data[86] = address.getLabel();
                } else {
                    String valueOfAdd = null;
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    if (values.size() > 0) {
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        valueOfAdd = valueToJoin.toString();
                    }

                    values = address.getStreetAddresses();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[92] = valueOfAdd;
                    values = address.getPostalCodes();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getLocalities();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getRegions();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getCountries();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[86] = valueOfAdd;
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[1] = data[86];
                    data[75] = data[86];
                    data[2] = "Other";
                }
                if (address.getLocalities().size() > 0) {
                    List<String> values = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[87] = valueToJoin.toString();
                } else {
                    data[87] = address.getLocality();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[24] = data[87];
                }
                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[88] = valueToJoin.toString();
                } else {
                    data[88] = address.getCountry();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[29] = data[88];
                }
                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[89] = valueToJoin.toString();
                } else {
                    data[89] = address.getPoBox();
                }
                if (address.getPostalCodes().size() > 0) {
                    List<String> values = address.getPostalCodes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[90] = valueToJoin.toString();
                } else {
                    data[90] = address.getPostalCode();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[142] = data[90];
                }
                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[91] = valueToJoin.toString();
                } else {
                    data[91] = address.getRegion();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[130] = data[91];
                }
                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = valueToJoin.toString();
                    }
                } else {
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = address.getStreetAddress();
                    }
                }
            } else if (data[86] == null) {
                // Untyped addresses fill the same other-address slots, but only while data[86] is
                // still empty, so they never replace a POSTAL or OTHER address seen earlier. A
                // POSTAL or OTHER address later in the list still overwrites them.
                if (address.getLabel() != null) {
                    data[86] = address.getLabel();
                } else {
                    String valueOfAdd = null;
                    List<String> values = address.getExtendedAddresses();
                    valueToJoin = new StringJoiner(" ");
                    if (values.size() > 0) {
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        valueOfAdd = valueToJoin.toString();
                    }

                    values = address.getStreetAddresses();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[92] = valueOfAdd;
                    values = address.getPostalCodes();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getLocalities();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getRegions();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    values = address.getCountries();
                    if (values.size() > 0) {
                        valueToJoin = new StringJoiner(" ");
                        for (String value : values) {
                            valueToJoin.add(value);
                        }
                        if (valueToJoin.toString() != null) {
                            if (valueOfAdd != null) {
                                valueOfAdd = valueOfAdd + ", " + valueToJoin.toString();
                            } else {
                                valueOfAdd = valueToJoin.toString();
                            }
                        }
                    }
                    data[86] = valueOfAdd;
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[1] = data[86];
                    data[75] = data[86];
                    data[2] = "Other";
                }
                if (address.getLocalities().size() > 0) {
                    List<String> values = address.getLocalities();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[87] = valueToJoin.toString();
                } else {
                    data[87] = address.getLocality();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[24] = data[87];
                }
                if (address.getCountries().size() > 0) {
                    List<String> values = address.getCountries();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[88] = valueToJoin.toString();
                } else {
                    data[88] = address.getCountry();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[29] = data[88];
                }
                if (address.getPoBoxes().size() > 0) {
                    List<String> values = address.getPoBoxes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[89] = valueToJoin.toString();
                } else {
                    data[89] = address.getPoBox();
                }
                if (address.getPostalCodes().size() > 0) {
                    List<String> values = address.getPostalCodes();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[90] = valueToJoin.toString();
                } else {
                    data[90] = address.getPostalCode();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[142] = data[90];
                }
                if (address.getRegions().size() > 0) {
                    List<String> values = address.getRegions();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    data[91] = valueToJoin.toString();
                } else {
                    data[91] = address.getRegion();
                }
                if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                    data[130] = data[91];
                }
                if (address.getStreetAddresses().size() > 0) {
                    List<String> values = address.getStreetAddresses();
                    valueToJoin = new StringJoiner(" ");
                    for (String value : values) {
                        valueToJoin.add(value);
                    }
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = valueToJoin.toString();
                    }
                } else {
                    if (address.getParameters().get("TYPE").contains("PREF") || address.getParameters().get("TYPE").contains("pref")) {
                        data[131] = address.getStreetAddress();
                    }
                }
            }
        }
        // Fallbacks after all addresses. Without a preferred address, the work address becomes the
        // main one, and data[2] becomes Business even if there was no work address either. The
        // preferred region, street and postal code likewise fall back to the work values.
        if (data[1] == null) {
            data[1] = data[9];
            data[2] = "Business";
        }
        if (data[130] == null) {
            data[130] = data[14];
        }
        if (data[131] == null) {
            data[131] = data[15];
        }
        if (data[142] == null) {
            data[142] = data[13];
        }
        List<Telephone> telephones = null;
        try {
            telephones = vCard.getTelephoneNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each telephone is tested against its TYPE text in a fixed order, and the first match
        // wins. Combined types therefore come before their single parts, so a work fax is not
        // stored as a work voice number. When getText is null, the number comes from the URI with
        // its first four characters removed, so tel:+1000 gives +1000.
        for (Telephone telephone : telephones) {
            // This PREF test is a standalone if, not part of the chain. A preferred number is
            // appended to data[117], separated by a comma and a space, and then still goes through
            // the chain below to reach its typed slot.
            if (telephone.getParameters().get("TYPE").toString().contains("PREF") || telephone.getTypes().contains(TelephoneType.PREF)) {
                if (data[117] == null) {
                    data[117] = telephone.getText();
                    if (data[117] == null) {
                        data[117] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                    }
                } else {
                    data[117] = data[117] + ", " + telephone.getText();
                }
            } if (telephone.getParameters().get("TYPE").toString().contains("CAR, VOICE") || telephone.getTypes().contains(TelephoneType.CAR)) {
                if (data[21] == null) {
                    // Car numbers keep the first value found. Later car numbers leave data[21]
                    // unchanged.
                    data[21] = telephone.getText();
                    if (data[21] == null) {
                        data[21] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                    }
                }
            } else if (telephone.getTypes().contains(TelephoneType.CAR)) {
                if (data[21] == null) {
                    data[21] = telephone.getText();
                    if (data[21] == null) {
                        data[21] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                    }
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("WORK, FAX")) {
                // A work fax overwrites data[16], which the workFax label handling may already
                // have set. Telephones are processed after the extended properties, so the typed
                // value wins.
                data[16] = telephone.getText();
                if (data[16] == null) {
                    data[16] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("WORK, VOICE")) {
                // The first work voice number fills data[18], and every later one overwrites
                // data[19]. Of three work numbers, the first and the last are kept.
                if (data[18] == null) {
                    data[18] = telephone.getText();
                } else {
                    data[19] = telephone.getText();
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("WORK") || telephone.getTypes().contains(TelephoneType.WORK)) {
                if (data[18] == null) {
                    data[18] = telephone.getText();
                } else {
                    data[19] = telephone.getText();
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("CAR, VOICE")) {
                data[21] = telephone.getText();
            } else if (telephone.getParameters().get("TYPE").toString().contains("HOME, FAX")) {
                // A home fax overwrites data[61] in the same way, replacing any value from the
                // homeFax label handling.
                data[61] = telephone.getText();
            } else if (telephone.getParameters().get("TYPE").toString().contains("HOME, VOICE")) {
                // Home voice numbers form a two-slot window once a third arrives. For numbers A, B
                // and C: A sets 62, B sets 63, then C moves B into 62 and puts C in 63.
                if (data[62] == null) {
                    data[62] = telephone.getText();
                } else {
                    if (data[63] != null) {
                        data[62] = data[63];
                        data[63] = telephone.getText();
                    } else {
                        data[63] = telephone.getText();
                    }
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("ISDN")) {
                // ISDN numbers go to data[69], and the last one wins. That slot later feeds the
                // ISDN value-label pair.
                data[69] = telephone.getText();
                if (data[69] == null) {
                    data[69] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("HOME") || telephone.getTypes().contains(TelephoneType.HOME)) {
                // Generic HOME numbers fill data[62] first, then always overwrite data[63],
                // without the shifting used for HOME, VOICE.
                if (data[62] == null) {
                    data[62] = telephone.getText();
                    if (data[62] == null) {
                        data[62] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                    }
                } else {
                    data[63] = telephone.getText();
                    if (data[63] == null) {
                        data[63] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                    }
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("CELL, pref, VOICE")) {
                // A preferred cell number always takes data[81]. The CELL, VOICE branch below
                // fills it only while it is empty, whereas the generic CELL branch overwrites it.
                data[81] = telephone.getText();
                if (data[81] == null) {
                    data[81] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("CELL, VOICE")) {
                if (data[81] == null) {
                    data[81] = telephone.getText();
                }
                if (data[81] == null) {
                    data[81] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("CELL") || telephone.getTypes().contains(TelephoneType.CELL)) {
                data[81] = telephone.getText();
                if (data[81] == null) {
                    data[81] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("PAGER, VOICE")) {
                // Pager numbers go to data[98]. Upper- and lower-case forms are both checked
                // because the text match is case sensitive.
                data[98] = telephone.getText();
                if (data[98] == null) {
                    data[98] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("PAGER") || telephone.getParameters().get("TYPE").toString().contains("pager") || telephone.getTypes().contains(TelephoneType.PAGER)) {
                data[98] = telephone.getText();
                if (data[98] == null) {
                    data[98] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("FAX") || telephone.getParameters().get("TYPE").toString().contains("fax") || telephone.getTypes().contains(TelephoneType.FAX)) {
                // Any remaining fax type, in either case, goes to data[93], and the last one wins.
                data[93] = telephone.getText();
                if (data[93] == null) {
                    data[93] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            } else if (telephone.getParameters().get("TYPE").toString().contains("VOICE") || telephone.getTypes().contains(TelephoneType.VOICE) || telephone.toString().contains("group=null | parameters={} | uri=null")) {
                // Catch-all for voice numbers. It also catches a telephone whose toString reports
                // no group, no parameters and no URI, that is, a bare text number without any
                // type. Each one overwrites data[94].
                data[94] = telephone.getText();
                if (data[94] == null) {
                    data[94] = telephone.getUri().toString().substring(4, telephone.getUri().toString().length());
                }
            }
        }
        List<Url> urls = null;
        try {
            urls = vCard.getUrls();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A URL typed pref always takes data[99], and the test is case sensitive. A WORK URL goes
        // to both data[17] and data[141], with the last one winning. HOME and untyped URLs fill
        // data[99] only while it is empty, so they never displace a preferred URL seen earlier.
        for (Url url : urls) {
            if (url.getParameters().get("TYPE").toString().contains("pref")) {
                data[99] = url.getValue();
            } else if (url.getParameters().get("TYPE").toString().contains("WORK")) {
                data[17] = url.getValue();
                data[141] = url.getValue();
            } else if (url.getParameters().get("TYPE").toString().contains("HOME")) {
                if (data[99] == null) {
                    data[99] = url.getValue();
                }
            } else {
                if (data[99] == null) {
                    data[99] = url.getValue();
                }
            }
        }
        List<Organization> orgs = null;
        try {
            orgs = vCard.getOrganizations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For each ORG, the first value goes to data[25] and the second to data[32]. With several
        // ORG properties the last one wins, while a shorter later ORG leaves the second slot from
        // an earlier one in place.
        for (Organization organization : orgs) {
            List<String> orgsValue = organization.getValues();
            if (orgsValue.size() > 0) {
                data[25] = orgsValue.get(0);
            }
            if (orgsValue.size() > 1) {
                data[32] = orgsValue.get(1);
            }
        }
        // These two slots get the same fixed text for every card, whatever its content.
        data[66] = "Contacts";
        data[78] = "IPM.Contact";
        List<Email> emails = null;
        try {
            emails = vCard.getEmails();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first formatted name is used for the email display texts below.
        List<FormattedName> formattedNames = vCard.getFormattedNames();
        // data[39] becomes Email whenever the card has any email. An address typed PREF, INTERNET
        // in that order takes the primary slots 33, 36, 37 and 38 outright, replacing an earlier
        // address. A TLX address goes to data[134]. Others fill the primary slots, then the second
        // (34, 40, 41), then the third (35, 42, 43), and further ones overwrite the third. The
        // display text is the formatted name followed by the address in parentheses.
        for (Email email : emails) {
            data[39] = "Email";
            if (email.getParameters().get("TYPE").toString().contains("PREF, INTERNET")) {
                data[33] = email.getValue();
                data[36] = "SMTP";
                if (formattedNames.size() > 0) {
                    data[37] = formattedNames.get(0).getValue() + " (" + email.getValue() + ")";
                }
                data[38] = email.getValue();
            } else if (email.getParameters().get("TYPE").toString().contains("TLX")) {
                data[134] = email.getValue();
            } else {
                if (data[33] == null) {
                    data[33] = email.getValue();
                    data[38] = email.getValue();
                    data[36] = "SMTP";
                    if (formattedNames.size() > 0) {
                        data[37] = formattedNames.get(0).getValue() + " (" + email.getValue() + ")";
                    }
                } else if (data[34] == null) {
                    data[34] = email.getValue();
                    data[40] = "SMTP";
                    if (formattedNames.size() > 0) {
                        data[41] = formattedNames.get(0).getValue() + " (" + email.getValue() + ")";
                    }
                } else {
                    data[35] = email.getValue();
                    data[42] = "SMTP";
                    if (formattedNames.size() > 0) {
                        data[43] = formattedNames.get(0).getValue() + " (" + email.getValue() + ")";
                    }
                }
            }
        }
        List<FreeBusyUrl> freeBusyUrls = null;
        try {
            freeBusyUrls = vCard.getFbUrls();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Free/busy URLs are joined with single spaces. The size check, not the joiner, decides
        // whether data[68] is written, so an empty list leaves the slot untouched.
        valueToJoin = new StringJoiner(" ");
        for (FreeBusyUrl values : freeBusyUrls) {
            valueToJoin.add(values.getValue());
        }
        if (freeBusyUrls.size() > 0) {
            data[68] = valueToJoin.toString();
        }

        List<Title> titles = null;
        try {
            titles = vCard.getTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each TITLE overwrites data[70], so only the last one survives.
        for (Title title : titles) {
            data[70] = title.getValue();
        }
        List<Nickname> nickNames = null;
        try {
            nickNames = vCard.getNicknames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The values of all NICKNAME properties are joined into one space-separated string. Two
        // properties holding A and then B, C give A B C.
        valueToJoin = new StringJoiner(" ");
        for (Nickname nickName : nickNames) {
            List<String> values = nickName.getValues();
            for (String value : values) {
                valueToJoin.add(value);
            }
        }
        if (nickNames.size() > 0) {
            data[83] = valueToJoin.toString();
        }
        List<Role> roles = null;
        try {
            roles = vCard.getRoles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Role values are joined with spaces into data[119], which is written only when at least
        // one ROLE exists.
        valueToJoin = new StringJoiner(" ");
        for (Role role : roles) {
            valueToJoin.add(role.getValue());
        }
        if (roles.size() > 0) {
            data[119] = valueToJoin.toString();
        }
        // Writes phone value-label pairs: each even index from 100 to 114 holds a number copied
        // from the slots filled above, and the next index holds its label. Labels are written for
        // every card, but values only when their source slot is set. The exception is data[100],
        // which takes the first work number, else the second, and so can end up null.
        data[101] = "Business";
        data[100] = (data[18] != null) ? data[18] : data[19];
        data[103] = "Home";
        if (data[62] != null) {
            data[102] = data[62];
        }
        data[105] = "Business Fax";
        if (data[16] != null) {
            data[104] = data[16];
        }
        data[107] = "Mobile";
        if (data[81] != null) {
            data[106] = data[81];
        }
        data[109] = "Radio";
        if (data[120] != null) {
            data[108] = data[120];
        }
        data[111] = "Car";
        if (data[21] != null) {
            data[110] = data[21];
        }
        data[113] = "Other";
        if (data[94] != null) {
            data[112] = data[94];
        }
        data[115] = "ISDN";
        if (data[69] != null) {
            data[114] = data[69];
        }
        Gender gender = null;
        try {
            gender = vCard.getGender();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ezvcard's Gender flags decide the text, and the first flag that is true wins.
        if (gender != null) {
            if (gender.isMale()) {
                data[51] = "Male";
            } else if (gender.isFemale()) {
                data[51] = "Female";
            } else if (gender.isNone()) {
                data[51] = "None";
            } else if (gender.isOther()) {
                data[51] = "Other";
            } else if (gender.isUnknown()) {
                data[51] = "Unknown";
            }
        } else {
            // Without a GENDER property, the X-WAB-GENDER extension is read as an integer, where 1
            // means Female and 2 means Male. Other numbers leave data[51] empty. A missing
            // property or a non-numeric value raises an exception, which is ignored.
            try {
                int genderCheck = Integer.parseInt(vCard.getExtendedProperty("X-WAB-GENDER").getValue());
                switch (genderCheck) {
                    case 1:
                        data[51] = "Female";
                        break;
                    case 2:
                        data[51] = "Male";
                        break;
                }
            } catch (Exception e) {
            }
        }

        List<Hobby> hobbies = null;
        try {
            hobbies = vCard.getHobbies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hobby values are joined with spaces into data[53], which is written only when at least
        // one HOBBY exists.
        valueToJoin = new StringJoiner(" ");
        for (Hobby hobby : hobbies) {
            valueToJoin.add(hobby.getValue());
        }
        if (hobbies.size() > 0) {
            data[53] = valueToJoin.toString();
        }
        List<Language> languages = null;
        try {
            languages = vCard.getLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        valueToJoin = new StringJoiner(" ");
        for (Language language : languages) {
            valueToJoin.add(language.getValue());
        }
        // LANG values, joined with spaces, overwrite the language taken earlier from the
        // structured name, because this step runs later.
        if (languages.size() > 0) {
            data[72] = valueToJoin.toString();
        }
        Revision revision = null;
        try {
            revision = vCard.getRevision();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The revision timestamp is stored through Date.toString. That text uses the JVM default
        // time zone and the day-of-week, month, day, time, zone and year layout, not the
        // dd-MM-yyyy form used for the other dates.
        if (revision != null) {
            Date date = revision.getValue();
            if (date != null) {
                data[30] = date.toString();
            }
        }

        return data;
    }

    /**
     * Copies the resource at urlLink to the file at path, overwriting the file if present. Any
     * failure, such as a malformed URL or a network error, is printed and swallowed, so the caller
     * gets no signal and the file may be missing or partial.
     */
    static void downloadProfile(String urlLink, String path) {
        try {
            URL url = new URL(urlLink);
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            File file = new File(path);
            FileOutputStream fis = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Reads blocks of up to 1024 bytes and writes exactly count bytes each time, because
            // read may return fewer than requested. A result of -1 marks the end of the stream.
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
