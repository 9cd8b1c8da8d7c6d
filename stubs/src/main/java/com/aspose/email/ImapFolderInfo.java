// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A folder of an IMAP mailbox.
package com.aspose.email;

public class ImapFolderInfo {
    private final String name;

    ImapFolderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
