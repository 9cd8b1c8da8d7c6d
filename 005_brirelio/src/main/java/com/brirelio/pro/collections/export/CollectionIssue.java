package com.brirelio.pro.collections.export;

/** A reason that makes a batch impossible to export; {@link #field} does not exist for every issue. */
public final class CollectionIssue {
    private final String lineId;
    private final String field;
    private final String message;

    /**
     * A null lineId marks an issue about the whole batch rather than one line.
     */
    public CollectionIssue(String lineId, String message) {
        this(lineId, null, message);
    }

    public CollectionIssue(String lineId, String field, String message) {
        this.lineId = lineId;
        this.field = field;
        this.message = message;
    }

    public String getField() { return field; }
    public String getLineId() { return lineId; }
    public String getMessage() { return message; }

    /**
     * Returns only the message, so a printed list of issues reads as plain text.
     */
    @Override
    public String toString() { return message; }
}
