// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A distribution list (contact group) read from a PST.
package com.aspose.email;

public class MapiDistributionList implements IMapiMessageItem {
    private final String displayName;

    MapiDistributionList(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
