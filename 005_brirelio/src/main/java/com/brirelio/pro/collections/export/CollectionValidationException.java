/*
 * Exception that carries the whole list of collection issues, with a message that joins their
 * texts one per line.
 */
package com.brirelio.pro.collections.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Carries every reason that makes a batch impossible to export, not only the first one. */
public final class CollectionValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<CollectionIssue> issues;

    public CollectionValidationException(List<CollectionIssue> issues) {
        super(join(issues));
        // Copied, then wrapped, so later changes to the caller's list do not reach getIssues.
        this.issues = Collections.unmodifiableList(new ArrayList<>(issues));
    }

    /**
     * Shortcut for a single batch-level issue with no line id.
     */
    public static CollectionValidationException of(String message) {
        return new CollectionValidationException(
                Collections.singletonList(new CollectionIssue(null, message)));
    }

    public List<CollectionIssue> getIssues() { return issues; }

    private static String join(List<CollectionIssue> issues) {
        StringBuilder text = new StringBuilder();
        for (CollectionIssue issue : issues) {
            // A newline goes only between messages: issues A and B give A, a newline, then B, and
            // an empty list gives an empty message.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(issue.getMessage());
        }
        return text.toString();
    }
}
