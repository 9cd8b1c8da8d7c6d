// Stand-in for the Google Keep v1 client com.google.api.services.keep.v1, written from the
// project's callers on google-api-client's JSON client classes.
package com.google.api.services.keep.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/** The body of a note. */
public class Section extends GenericJson {

    @Key
    private TextContent text;

    public TextContent getText() {
        return text;
    }
}
