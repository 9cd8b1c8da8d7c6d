/*
 * Swing tree node whose user object is the folder name, carrying an Exchange folder id, a
 * folder-type string and an Aspose FolderInfo, each null until assigned.
 */
package com.code;

import com.aspose.email.FolderInfo;

import javax.swing.tree.DefaultMutableTreeNode;

import microsoft.exchange.webservices.data.property.complex.FolderId;

public class CustomTreeNode extends DefaultMutableTreeNode {
    public FolderId filepath;
    public String folderType;


    public FolderInfo folderInfo;

    public CustomTreeNode(String folderName) {
        super(folderName);
    }
}
