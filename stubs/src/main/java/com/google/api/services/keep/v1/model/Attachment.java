// Stand-in for the Google Keep v1 client com.google.api.services.keep.v1, written from the
// project's callers on google-api-client's JSON client classes.
package com.google.api.services.keep.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;
import java.util.List;

/** An attachment of a note: its resource name and the types it can be downloaded as. */
public class Attachment extends GenericJson {

    @Key
    private String name;

    @Key
    private List<String> mimeType;

    public String getName() {
        return name;
    }

    public List<String> getMimeType() {
        return mimeType;
    }
}
