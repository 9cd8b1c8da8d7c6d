package com.brirelio.pro.payments;

/**
 * One problem found in the payments workspace: {@link #field} names the offending input field,
 * or is {@code null} when the problem is not tied to one.
 */
public final class PaymentIssue {

    private final String lineId;
    private final String field;
    private final String message;

    /**
     * An issue for a whole line, or for nothing in particular when lineId is null, with no field.
     */
    public PaymentIssue(String lineId, String message) {
        this(lineId, null, message);
    }

    public PaymentIssue(String lineId, String field, String message) {
        this.lineId = lineId;
        this.field = field;
        this.message = message;
    }

    public String getLineId() {
        return lineId;
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only the message, so a list of issues prints as the text the operator sees.
     */
    @Override
    public String toString() {
        return message;
    }
}
