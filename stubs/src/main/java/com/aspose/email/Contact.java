// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A mailbox found on an Exchange server, with its addresses.
package com.aspose.email;

public class Contact {
    private final EmailAddressList emailAddresses = new EmailAddressList();

    Contact(String... addresses) {
        for (String a : addresses)
            emailAddresses.add(new EmailAddress(a));
    }

    public EmailAddressList getEmailAddresses() {
        return emailAddresses;
    }
}
