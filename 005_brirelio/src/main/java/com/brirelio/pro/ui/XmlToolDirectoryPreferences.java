/*
 * Stores one directory path per tool with java.util.prefs, each under its own key in the user node
 * for this package. rememberSelectedFile saves the parent folder of a chosen file, and
 * lastDirectory reads it back. lastDirectory returns null when nothing is stored or the folder no
 * longer exists.
 */
package com.brirelio.pro.ui;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Persists the last directory used by Pro XML tools outside the Swing component layer.
 */
final class XmlToolDirectoryPreferences {

    enum Tool {
        EXTERNAL_XML_VALIDATOR("lastDirectory.externalXmlValidator"),
        ADDRESS_READINESS("lastDirectory.addressReadiness"),
        MIGRATION("lastDirectory.migration"),
        VALIDATION_REPORT("lastDirectory.validationReport");

        private final String key;

        Tool(String key) {
            this.key = key;
        }

        String key() {
            return key;
        }
    }

    private final Preferences prefs;
    private final Tool tool;

    XmlToolDirectoryPreferences(Tool tool) {
        this(Preferences.userNodeForPackage(XmlToolDirectoryPreferences.class), tool);
    }

    /**
     * Lets a caller supply any Preferences node in place of the package's user node.
     */
    XmlToolDirectoryPreferences(Preferences prefs, Tool tool) {
        this.prefs = prefs;
        this.tool = tool;
    }

    File lastDirectory() {
        // With the empty default, a missing key and a stored empty string both give null.
        String path = prefs.get(tool.key(), "");
        if (path.isEmpty()) {
            return null;
        }
        File dir = new File(path);
        return dir.isDirectory() ? dir : null;
    }

    void rememberSelectedFile(File selectedFile) {
        if (selectedFile == null) {
            return;
        }
        File dir = selectedFile.getParentFile();
        // A file with no parent, such as the bare name "report.html", stores nothing and leaves
        // the previous directory in place.
        if (dir != null) {
            prefs.put(tool.key(), dir.getAbsolutePath());
        }
    }
}
