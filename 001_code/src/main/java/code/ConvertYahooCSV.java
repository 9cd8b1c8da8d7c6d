/*
 * Flattens one vCard into a caller-supplied String array of CSV columns and returns that same
 * array. writeData fills the name, organization and title columns directly. It then passes emails,
 * phones and addresses to helpers that pick a fixed column by type, and appendData joins repeated
 * values in one cell with CRLF. When the Main_Frame.profilePicture flag is set, each photo is also
 * saved as a file under the given directory, either downloaded from its URL or written from
 * embedded bytes.
 */
package code;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;

interface ConvertYahooCSV {
	public static SimpleDateFormat smd = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * The array needs at least 30 slots, because addresses write up to index 29. Slots with no
	 * matching vCard data keep whatever the caller put in them.
	 */
	static String[] writeData(VCard vcard, String PATH, String[] data) {
		StructuredName sm = vcard.getStructuredName();

		if (sm != null) {
			data[0] = sm.getGiven();
			data[1] = String.join(", ", sm.getAdditionalNames());
			data[2] = sm.getFamily();
		}

		Organization org = vcard.getOrganization();
		if (org != null && !org.getValues().isEmpty())
			data[3] = org.getValues().get(0);

		List<Title> t = vcard.getTitles();
		if (t != null && !t.isEmpty())
			data[4] = t.get(0).getValue();

		// HOME is checked before WORK, so an email typed both goes to column 6. Untyped emails go
		// to column 5.
		for (Email email : vcard.getEmails())
			if (email.getTypes().contains(EmailType.HOME))
				appendData(data, 6, email.getValue());
			else if (email.getTypes().contains(EmailType.WORK))
				appendData(data, 7, email.getValue());
			else
				appendData(data, 5, email.getValue());

		extractPhoneNumbers(vcard, data);
		extractAddresses(vcard, data);

		if (Main_Frame.profilePicture)
			processProfilePicture(vcard, PATH);
		return data;
	}

	// Extracts phone numbers from the vCard
	static void extractPhoneNumbers(VCard vcard, String[] data) {
		for (Telephone tel : vcard.getTelephoneNumbers()) {
			// The raw TYPE text is used only to detect faxes: any value containing FAX goes to
			// column 12 before the typed checks run. Remaining numbers go to home 9, work 10,
			// pager 11, cell 13, otherwise 14.
			String type = (tel.getParameters() != null && tel.getParameters().get("TYPE") != null)
					? tel.getParameters().get("TYPE").toString()
					: "Unknown";
			String number = tel.getText();

			if (type.contains("HOME, FAX") || type.contains("WORK, FAX") || type.contains("FAX")) {
				appendData(data, 12, number);
			} else if (tel.getTypes().contains(TelephoneType.HOME)) {
				appendData(data, 9, number);
			} else if (tel.getTypes().contains(TelephoneType.WORK)) {
				appendData(data, 10, number);
			} else if (tel.getTypes().contains(TelephoneType.PAGER)) {
				appendData(data, 11, number);
			} else if (tel.getTypes().contains(TelephoneType.CELL)) {
				appendData(data, 13, number);
			} else {
				appendData(data, 14, number);
			}
		}
	}

	// Extracts addresses from the vCard
	static void extractAddresses(VCard vcard, String[] data) {
		for (Address addr : vcard.getAddresses()) {
			// The fields are, in order, street, locality, region, postal code and country, each
			// comma-joined when there are several.
			String[] addressFields = { String.join(", ", addr.getStreetAddresses()),
					String.join(", ", addr.getLocalities()), String.join(", ", addr.getRegions()),
					String.join(", ", addr.getPostalCodes()), String.join(", ", addr.getCountries()) };

			// HOME fills columns 15 to 19, WORK fills 20 to 24, and others fill 25 to 29. A later
			// address of the same kind overwrites the block rather than appending to it.
			if (addr.getTypes() != null && addr.getTypes().contains(AddressType.HOME)) {
				System.arraycopy(addressFields, 0, data, 15, 5);
			} else if (addr.getTypes().contains(AddressType.WORK)) {
				System.arraycopy(addressFields, 0, data, 20, 5);
			} else {
				System.arraycopy(addressFields, 0, data, 25, 5);
			}
		}
	}

	// Processes profile picture
	static void processProfilePicture(VCard vcard, String outputDir) {
		List<Photo> photos = vcard.getPhotos();

		if (photos != null && !photos.isEmpty()) {
			// All photos of a card share this one base name, so the counter in
			// generateUniqueFilePath is what keeps them apart.
			String attachFileName = (vcard.getStructuredName() != null
					&& vcard.getStructuredName().getGiven() != null)
					? vcard.getStructuredName().getGiven()
					: "vCard_image";

			// Ensure the directory exists
			new File(outputDir).mkdirs();

			for (Photo photo : photos) {
				// Errors are caught per photo, so one failure does not skip the photos after it.
				try {
					// Determine the file extension
					String fileType = (photo.getType() != null) ? photo.getType().toLowerCase() : "jpg";

					// Generate a unique file name to avoid overwriting
					String filePath = generateUniqueFilePath(outputDir, attachFileName, fileType);

					if (photo.getUrl() != null) {
						// Download the image from the URL
						downloadProfile(photo.getUrl(), filePath);
					} else if (photo.getData() != null) {
						// Save the image data
						try (OutputStream os = new FileOutputStream(filePath)) {
							os.write(photo.getData());
						}
					}
				} catch (Exception e) {
					System.err.println("Error processing profile picture: " + e.getMessage());
				}
			}
		}
	}

	// Generates a unique file path to avoid overwriting existing files
	static String generateUniqueFilePath(String outputDir, String baseFileName, String fileType) {
		String fileName = baseFileName + "." + fileType;
		// Rejects base names that contain a path separator, so the file stays directly inside
		// outputDir.
		if (!new File(fileName).getName().equals(fileName) || fileName.equals("..")) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
		File file = new File(outputDir + File.separator + fileName);
		int counter = 1;
		// For example, if Anna.jpg exists, Anna(1).jpg is tried next, then Anna(2).jpg.
		while (file.exists()) {
			file = new File(outputDir + File.separator + baseFileName + "(" + counter++ + ")." + fileType);
		}
		return file.getAbsolutePath();
	}

	static void appendData(String[] data, int index, String value) {
		if (data[index] == null) {
			data[index] = value;
		} else {
			data[index] = data[index] + "\r\n" + value;
		}
	}

	/**
	 * I/O failures are printed here rather than thrown, so the caller's per-photo catch never sees
	 * them.
	 */
	static void downloadProfile(String imageUrl, String destinationFile) {
		try (BufferedInputStream in = new BufferedInputStream(new URL(imageUrl).openStream());
				FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
			byte dataBuffer[] = new byte[1024];
			int bytesRead;
			while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
				fileOutputStream.write(dataBuffer, 0, bytesRead);
			}
		} catch (IOException e) {
			System.err.println("Error downloading profile picture: " + e.getMessage());
		}
	}
}
