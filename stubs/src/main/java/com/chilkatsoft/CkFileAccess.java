// Stand-in for the library com.chilkatsoft, written from the project's callers.
package com.chilkatsoft;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/** File helpers. */
public class CkFileAccess {

    /** Writes text in the named charset, with a byte-order mark first if asked; false on failure. */
    public boolean WriteEntireTextFile(String path, String text, String charset, boolean includePreamble) {
        try {
            String content = includePreamble ? "\uFEFF" + text : text;
            Files.write(Path.of(path), content.getBytes(Charset.forName(charset)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
