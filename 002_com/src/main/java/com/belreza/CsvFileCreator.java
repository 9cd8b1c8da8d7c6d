package com.belreza;

import java.io.File;
import java.io.IOException;

public class CsvFileCreator {

    public static void main(String[] args) {
        // 1. Define the target directory
        String folderPath = "C:\\Users\\sampleuser\\Documents\\FlashCards\\Constition";
        File folder = new File(folderPath);

        // 2. Check if directory exists, if not, create it
        if (!folder.exists()) {
            // mkdir creates only the last folder. If a parent is missing it returns false, and
            // every createNewFile below then throws IOException.
            folder.mkdir();
        }

        // 3. Loop to create 25 files
        for (int i = 1; i <= 25; i++) {
            // Format: "Part1.csv", "Part2.csv", etc.
            File newFile = new File(folder.getAbsolutePath() + File.separator + "Part" + i + ".csv");

            // Existing files are left as they are, so a rerun keeps the contents of Part1.csv to
            // Part25.csv.
            try {
                // 4. Create the actual physical file
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
