/*
 * Lists the export formats with their labels and, at class load, builds two public lists: the
 * labels in declaration order and, at the same indices, an image resource path for each.
 */
package com.ixdavik;

import java.util.ArrayList;

public enum FileFormat {
	
	PST("PST"),MSG("MSG"),MBOX("MBOX"),EML("EML"),
	EMLX("EMLX"),PDF("PDF"),CSV("CSV") ;

    public String fileFormat;
    public static ArrayList<String> fileFormatOutput = new ArrayList<String>();
    public static ArrayList<String> fileFormatOutputImage = new ArrayList<String>();
    
    static {
    	
    	// Both static blocks run in textual order after the constants are created, so both lists
    	// are filled before any other code can read them.
    	fileFormatOutput.add(FileFormat.PST.getValue());
    	fileFormatOutput.add(FileFormat.MSG.getValue());
    	fileFormatOutput.add(FileFormat.MBOX.getValue());
    	fileFormatOutput.add(FileFormat.EML.getValue());
    	fileFormatOutput.add(FileFormat.EMLX.getValue());
    	fileFormatOutput.add(FileFormat.PDF.getValue());
    	fileFormatOutput.add(FileFormat.CSV.getValue());
    }
    
	static {
    	
    	fileFormatOutputImage.add("/pst-cb.png");
    	fileFormatOutputImage.add("/msg-cb.png");
    	fileFormatOutputImage.add("/mbox-cb.png");
    	fileFormatOutputImage.add("/eml-cb.png");
    	fileFormatOutputImage.add("/emlx-cb.png");
    	fileFormatOutputImage.add("/pdf-cb.png");
    	fileFormatOutputImage.add("/csv-cb.png");
    }

    private FileFormat(String fileFormats){
        this.fileFormat=fileFormats;
    }

    public String getValue(){
        return fileFormat;
    }
}
