// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A folder of a PersonalStorage: of a real PST (java-libpst, read only) or of the stand-in container.
package com.aspose.email;

import com.pff.PSTException;
import com.pff.PSTFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    /** The folder's name: the last part of its path. */
    public String getDisplayName() {
        String[] names = path.split("/");
        return names[names.length - 1];
    }

    public List<FolderInfo> getSubFolders() {
        if (pstFolder == null)
            return new ArrayList<>(subFolders.values());
        try {
            List<FolderInfo> list = new ArrayList<>();
            for (PSTFolder sub : pstFolder.getSubFolders())
                list.add(new FolderInfo(store, path + sub.getDisplayName() + "/", sub));
            return list;
        } catch (IOException | PSTException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages of the folder, for PersonalStorage.extractMessage (container: in the order addMessage wrote them). */
    public MessageInfoCollection getContents() {
        MessageInfoCollection list = new MessageInfoCollection();
        try {
            if (pstFolder != null)
                for (Integer id : pstFolder.getChildDescriptorNodes())
                    list.add(new MessageInfo(id, null));
            else
                for (int i = 1; i <= messageCount; i++)
                    list.add(new MessageInfo(0, path + i + ".eml"));
            return list;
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
