// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// The addresses of a Contact.
package com.aspose.email;

import java.util.ArrayList;

public class EmailAddressList extends ArrayList<EmailAddress> {
}
