// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Points at one message of a PersonalStorage, for extractMessage.
package com.aspose.email;

public class MessageInfo {
    final long descriptorId;
    final String entryName;

    MessageInfo(long descriptorId, String entryName) {
        this.descriptorId = descriptorId;
        this.entryName = entryName;
    }
}
