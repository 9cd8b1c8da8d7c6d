// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A task read from a PST.
package com.aspose.email;

import java.util.Date;

public class MapiTask implements IMapiMessageItem {
    private final String subject;
    private final Date startDate, dueDate;

    MapiTask(String subject, Date startDate, Date dueDate) {
        this.subject = subject;
        this.startDate = startDate;
        this.dueDate = dueDate;
    }

    public String getSubject() {
        return subject;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getDueDate() {
        return dueDate;
    }
}
