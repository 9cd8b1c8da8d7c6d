// Stand-in for the library com.chilkatsoft, written from the project's callers.
package com.chilkatsoft;

import java.time.Instant;
import java.time.ZoneId;

/** A point in time. */
public class CkDateTime {

    private Instant time = Instant.EPOCH;

    public boolean SetFromCurrentSystemTime() {
        time = Instant.now();
        return true;
    }

    public boolean AddSeconds(int seconds) {
        time = time.plusSeconds(seconds);
        return true;
    }

    /** Seconds since 1970-01-01 UTC; with bLocal, as the local clock reads it. */
    public String getAsUnixTimeStr(boolean bLocal) {
        long seconds = time.getEpochSecond();
        if (bLocal) {
            seconds += ZoneId.systemDefault().getRules().getOffset(time).getTotalSeconds();
        }
        return Long.toString(seconds);
    }
}
