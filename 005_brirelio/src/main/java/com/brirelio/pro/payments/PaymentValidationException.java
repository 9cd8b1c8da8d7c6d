package com.brirelio.pro.payments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Raised when payments data cannot be turned into a consistent beneficiary or batch; carries the
 * issues found, its message being their messages one per line.
 */
public final class PaymentValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<PaymentIssue> issues;

    public PaymentValidationException(List<PaymentIssue> issues) {
        super(join(issues));
        // Copied before wrapping, so later changes to the caller's list do not change the
        // exception.
        this.issues = Collections.unmodifiableList(new ArrayList<>(issues));
    }

    public static PaymentValidationException of(String message) {
        // A single issue tied to no line and no field.
        return new PaymentValidationException(Collections.<PaymentIssue>singletonList(new PaymentIssue(null, message)));
    }

    public List<PaymentIssue> getIssues() {
        return issues;
    }

    /**
     * For messages "a" and "b" this gives "a\nb"; an empty list gives an empty message.
     */
    private static String join(List<PaymentIssue> issues) {
        StringBuilder message = new StringBuilder();
        for (PaymentIssue issue : issues) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(issue.getMessage());
        }
        return message.toString();
    }
}
