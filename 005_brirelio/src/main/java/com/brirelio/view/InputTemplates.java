package com.brirelio.view;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the input templates (CSV headers and sample rows) the user can fill in. */
public final class InputTemplates {

    private InputTemplates() {
    }

    /** Writes {@code content} as UTF-8, replacing the file. */
    public static void write(String content, Path target) throws IOException {
        Files.writeString(target, content, StandardCharsets.UTF_8);
    }
}
