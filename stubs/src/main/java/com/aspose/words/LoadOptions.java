// Stand-in for the word-processing library com.aspose.words, written from the project's callers.
package com.aspose.words;

public class LoadOptions {

    private int loadFormat = LoadFormat.HTML;

    int getLoadFormat() {
        return loadFormat;
    }

    public void setLoadFormat(int loadFormat) {
        this.loadFormat = loadFormat;
    }
}
