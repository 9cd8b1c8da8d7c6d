/*
 * Holds display labels for five Google services and copies them, in declaration order, into
 * googleServicesList when the class loads; a label can differ from its constant name, e.g. Docs
 * gives "Google Doc".
 */
package com.ixdavik;

import java.util.ArrayList;

public enum GoogleServices {
	
	Docs("Google Doc"),Sheets("Google Sheets"),Slides("Google Slides"),
	Hangout("Hangout"),Jamboard("Jamboard");
	
	public String value;
	public static ArrayList<String> googleServicesList=new ArrayList<>();
	
	static {
		googleServicesList.add(Docs.getValue());
    	googleServicesList.add(Sheets.getValue());
    	googleServicesList.add(Slides.getValue());
    	googleServicesList.add(Hangout.getValue());
    	googleServicesList.add(Jamboard.getValue());
    }
	
	private GoogleServices(String value) {
		
		this.value=value;
	}
	
	public String getValue() {
		
		return value;
	}

}
