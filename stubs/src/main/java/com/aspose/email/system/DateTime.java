// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A point in time; toFileTime() gives it as a Windows FILETIME (100 ns ticks since 1601-01-01 UTC).
package com.aspose.email.system;

import java.util.Date;

public class DateTime {
    private final long millis;

    public DateTime(Date date) {
        millis = date.getTime();
    }

    public long toFileTime() {
        return (millis + 11644473600000L) * 10000;
    }
}
