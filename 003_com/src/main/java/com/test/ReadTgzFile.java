/*
 * Sets a license loaded from the classpath on the email and word-processing libraries, then steps
 * through a fixed TGZ archive one message at a time and prints each message's directory followed
 * by the platform path separator. The reader is disposed in a finally block.
 */
package com.test;

import com.aspose.email.License;
import com.aspose.email.TgzReader;
import com.code.MainApp;

import java.io.File;

public class ReadTgzFile {

    public static void main(String[] args) {
        License lic_email = new License();
        com.aspose.words.License lic_word = new com.aspose.words.License();
        try {
            lic_email.setLicense(MainApp.class.getResourceAsStream("/" + "Aspose.Total.Java.lic"));
            lic_word.setLicense(MainApp.class.getResourceAsStream("/" + "Aspose.Total.Java.lic"));
        } catch (Exception | Error e) {
            System.out.println( "\nThere was an error setting the license: "+ e.getMessage() );
        }

        String tgzFilePath =  "C:\\Users\\jdoe\\Downloads\\All-2024-10-12-164055.tgz";
        TgzReader reader = new TgzReader(tgzFilePath);
        try
        {
            // Now read the messages in the TGZ archive
            while (reader.readNextMessage())
            {
                String directoryName = reader.getCurrentDirectory();
                System.out.println( directoryName + File.pathSeparatorChar );

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader.dispose();
        }

    }


}
