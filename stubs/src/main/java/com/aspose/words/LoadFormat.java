// Stand-in for the word-processing library com.aspose.words, written from the project's callers.
package com.aspose.words;

/** Formats a document can be loaded from. */
public final class LoadFormat {

    static final int HTML = 0;
    public static final int MHTML = 20;

    private LoadFormat() {
    }
}
