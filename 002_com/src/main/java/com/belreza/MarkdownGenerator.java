package com.belreza;

import java.io.File;
import java.io.IOException;

public class MarkdownGenerator {

    /**
     * Generates empty .md files for a given array of names.
     * @param fileNames Array of strings (names) to convert into filenames.
     */
    public static void createEmptyFilesFromNames(String[] fileNames) {
        // 1. Determine the User's Desktop path
        // System.getProperty("user.home") gets C:\Users\YourName (Windows) or /Users/YourName (Mac)
        String userHome = System.getProperty("user.home");
        // The Desktop folder is not created. If it is missing, each name fails and is reported
        // separately. A null array or a null entry throws NullPointerException.
        String desktopPath = userHome + File.separator + "Desktop";

        System.out.println("📂 Starting file creation on Desktop...");

        // 2. Loop through the array
        for (String name : fileNames) {
            
            // 3. Sanitize the filename (Replace illegal chars like / \ : * ? " < > | with an underscore)
            String safeName = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();

            // 4. Ensure extension is .md
            if (!safeName.toLowerCase().endsWith(".md")) {
                // Illegal characters are replaced first and then trimmed, so "a/b" becomes
                // "a_b.md". The check ignores case, so "Notes.MD" is kept unchanged.
                safeName = safeName + ".md";
            }

            // 5. Create the File object
            File file = new File(desktopPath, safeName);

            // Existing files are never overwritten. createNewFile returns false and the name is
            // logged as skipped.
            try {
                // 6. Attempt to create the physical file
                if (file.createNewFile()) {
                    System.out.println("   ✅ Created: " + file.getName());
                } else {
                    System.out.println("   ⚠️ Skipped (Already exists): " + file.getName());
                }
            } catch (IOException e) {
                // One failure is logged and the loop carries on with the next name.
                System.err.println("   ❌ Error creating " + safeName + ": " + e.getMessage());
            }
        }
        System.out.println("🎉 Process complete.");
    }

    public static void main(String[] args) {
    	String[] fileNames = {
    	        "Contact 01",
    	        "Contact 02",
    	        "Contact 03",
    	        "Contact 04",
    	        "Contact 05",
    	        "Contact 06",
    	        "Contact 07",
    	        "Contact 08",
    	        "Contact 09",
    	        "Contact 10",
    	        "Contact 11",
    	        "Contact 12",
    	        "Contact 13",
    	        "Contact 14",
    	        "Contact 15",
    	        "Contact 16",
    	        "Contact 17",
    	        "Contact 18",
    	        "Contact 19",
    	        "Contact 20",
    	        "Contact 21",
    	        "Contact 22",
    	        "Contact 23",
    	        "Contact 24",
    	        "Contact 25",
    	        "Contact 26",
    	        "Contact 27",
    	        "Contact 28",
    	        "Contact 29",
    	        "Contact 30",
    	        "Contact 31",
    	        "Contact 32",
    	        "Contact 33",
    	        "Contact 34",
    	        "Contact 35",
    	        "Contact 36"
    	    };

        // Creates "Contact 01.md" to "Contact 36.md" on the Desktop.
        createEmptyFilesFromNames(fileNames);
    }
}
