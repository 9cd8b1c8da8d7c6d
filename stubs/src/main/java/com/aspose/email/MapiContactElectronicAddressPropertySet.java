// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A contact's three e-mail slots; an empty slot gives null.
package com.aspose.email;

public class MapiContactElectronicAddressPropertySet {
    private final String[] emails;

    MapiContactElectronicAddressPropertySet(String... emails) {
        this.emails = emails;
    }

    public Address getEmail1() {
        return slot(0);
    }

    public Address getEmail2() {
        return slot(1);
    }

    public Address getEmail3() {
        return slot(2);
    }

    private Address slot(int i) {
        return i < emails.length && emails[i] != null && !emails[i].isEmpty() ? new Address(emails[i]) : null;
    }

    public static class Address {
        private final String emailAddress;

        Address(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getEmailAddress() {
            return emailAddress;
        }
    }
}
