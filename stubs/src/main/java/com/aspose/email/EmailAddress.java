// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// One address of a Contact.
package com.aspose.email;

public class EmailAddress {
    private final String address;

    EmailAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
