package com.brirelio.view;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the input templates (CSV headers the user fills in) where the user chose. */
public final class InputTemplates {

    private InputTemplates() {
    }

    /** Writes the template bytes, replacing the file. */
    public static void write(byte[] content, Path target) throws IOException {
        Files.write(target, content);
    }
}
