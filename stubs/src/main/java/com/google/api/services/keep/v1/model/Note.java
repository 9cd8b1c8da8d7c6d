// Stand-in for the Google Keep v1 client com.google.api.services.keep.v1, written from the
// project's callers on google-api-client's JSON client classes.
package com.google.api.services.keep.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;
import java.util.List;

/** A note; times are RFC 3339 text. */
public class Note extends GenericJson {

    @Key
    private String name;

    @Key
    private String title;

    @Key
    private Section body;

    @Key
    private String createTime;

    @Key
    private String updateTime;

    @Key
    private String trashTime;

    @Key
    private List<Attachment> attachments;

    @Key
    private List<Permission> permissions;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Note setTitle(String title) {
        this.title = title;
        return this;
    }

    public Section getBody() {
        return body;
    }

    public Note setBody(Section body) {
        this.body = body;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Note setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Note setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public String getTrashTime() {
        return trashTime;
    }

    public Note setTrashTime(String trashTime) {
        this.trashTime = trashTime;
        return this;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Note setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        return this;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public Note setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
        return this;
    }
}
