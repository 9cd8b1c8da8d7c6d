// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// An appointment read from a PST.
package com.aspose.email;

import java.util.Date;

public class MapiCalendar implements IMapiMessageItem {
    private final String subject;
    private final Date startDate, endDate;

    MapiCalendar(String subject, Date startDate, Date endDate) {
        this.subject = subject;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getSubject() {
        return subject;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
