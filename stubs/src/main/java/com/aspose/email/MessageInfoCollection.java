// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A list of MessageInfo.
package com.aspose.email;

import java.util.ArrayList;

public class MessageInfoCollection extends ArrayList<MessageInfo> {
}
