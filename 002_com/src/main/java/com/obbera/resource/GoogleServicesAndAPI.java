/*
 * Pairs each Google API the program relies on with its googleapis.com service name and a readable
 * label. The constants are fixed and both fields are final, so the values never change at runtime.
 */
package com.obbera.resource;

public enum GoogleServicesAndAPI {

    GMAIL("gmail.googleapis.com", "Gmail API"),
    DRIVE("drive.googleapis.com", "Drive API"),
    CALENDAR("calendar.googleapis.com", "Calendar API"),
    CONTACTS("people.googleapis.com", "People API (for Contacts)"),
    ADMIN("admin.googleapis.com", "Admin SDK"),
    FORM("forms.googleapis.com", "Google Forms API"),
    KEEP("keep.googleapis.com", "Google Keep API");

    /**
     * Service identifier in host-name form, for example gmail.googleapis.com for GMAIL.
     */
    private final String serviceName;
    private final String description;

    GoogleServicesAndAPI(String serviceName, String description) {
        this.serviceName = serviceName;
        this.description = description;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDescription() {
        return description;
    }
}
