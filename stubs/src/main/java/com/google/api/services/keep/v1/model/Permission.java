// Stand-in for the Google Keep v1 client com.google.api.services.keep.v1, written from the
// project's callers on google-api-client's JSON client classes.
package com.google.api.services.keep.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/** Who a note is shared with. */
public class Permission extends GenericJson {

    @Key
    private String email;

    public String getEmail() {
        return email;
    }
}
