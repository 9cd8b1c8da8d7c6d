// Stand-in for the word-processing library com.aspose.words, written from the project's callers.
package com.aspose.words;

/** Formats a document can be saved in; the callers save PDF as 40. */
public final class SaveFormat {

    public static final int RTF = 30;
    public static final int PDF = 40;

    private SaveFormat() {
    }
}
