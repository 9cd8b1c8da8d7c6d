// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// One address of a message, over jakarta.mail's InternetAddress.
package com.aspose.email;

import jakarta.mail.internet.InternetAddress;

public class MailAddress {
    private final InternetAddress address;

    MailAddress(InternetAddress address) {
        this.address = address;
    }

    public String getAddress() {
        return address.getAddress();
    }

    String getDisplayName() {
        return address.getPersonal() != null ? address.getPersonal() : address.getAddress();
    }

    @Override
    public String toString() {
        return address.toUnicodeString();
    }
}
