// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// What MapiMessage.toMapiMessageItem() gives: the message itself or the item it holds.
package com.aspose.email;

public interface IMapiMessageItem {
}
