// Stand-in for the Google Keep v1 client com.google.api.services.keep.v1, written from the
// project's callers on google-api-client's JSON client classes.
package com.google.api.services.keep.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;
import java.util.List;

/** One page of notes, and the token of the next page. */
public class ListNotesResponse extends GenericJson {

    @Key
    private List<Note> notes;

    @Key
    private String nextPageToken;

    public List<Note> getNotes() {
        return notes;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
