// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Which file a message is saved as. MSG: the stand-in writes the message's MIME text under that name.
package com.aspose.email;

public class SaveOptions {
    enum Format { EML, HTML, MHTML, MSG }

    final Format format;

    private SaveOptions(Format format) {
        this.format = format;
    }

    public static SaveOptions getDefaultEml() {
        return new SaveOptions(Format.EML);
    }

    public static SaveOptions getDefaultHtml() {
        return new SaveOptions(Format.HTML);
    }

    public static SaveOptions getDefaultMhtml() {
        return new SaveOptions(Format.MHTML);
    }

    public static SaveOptions getDefaultMsg() {
        return new SaveOptions(Format.MSG);
    }
}
