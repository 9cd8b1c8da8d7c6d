// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A folder of a PersonalStorage: of a real PST (java-libpst, read only) or of the stand-in container.
package com.aspose.email;

import com.pff.PSTException;
import com.pff.PSTFolder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FolderInfo {
    private final PersonalStorage store;
    private final String path;
    private final PSTFolder pstFolder;
    final Map<String, FolderInfo> subFolders = new LinkedHashMap<>();
    int messageCount;

    /** A folder of no store, that holds nothing. */
    public FolderInfo() {
        this(null, "", null);
    }

    FolderInfo(PersonalStorage store, String path, PSTFolder pstFolder) {
        this.store = store;
        this.path = path;
        this.pstFolder = pstFolder;
    }

    /** Fails when the folder already holds one of that name. */
    public FolderInfo addSubFolder(String name, String folderClass) {
        if (subFolders.containsKey(name))
            throw new IllegalArgumentException("folder already exists: " + name);
        FolderInfo folder = new FolderInfo(store, path + name + "/", null);
        store().write(folder.path, null);
        subFolders.put(name, folder);
        return folder;
    }

    public FolderInfo getSubFolder(String name) {
        if (pstFolder == null)
            return subFolders.get(name);
        try {
            for (PSTFolder sub : pstFolder.getSubFolders())
                if (sub.getDisplayName().equals(name))
                    return new FolderInfo(store, path + name + "/", sub);
            return null;
        } catch (IOException | PSTException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addMessage(MapiMessage message) {
        store().write(path + (++messageCount) + ".eml", message.mail.bytes());
    }

    private PersonalStorage store() {
        if (store == null)
            throw new IllegalStateException("the folder belongs to no personal storage");
        return store;
    }
}
