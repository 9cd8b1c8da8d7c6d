// Stand-in for the Google Keep v1 client com.google.api.services.keep.v1, written from the
// project's callers on google-api-client's JSON client classes.
package com.google.api.services.keep.v1;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.keep.v1.model.ListNotesResponse;
import com.google.api.services.keep.v1.model.Note;
import java.io.IOException;
import java.io.OutputStream;

/** Client of the Keep API: lists, reads and creates notes, downloads attachments. */
public class Keep extends AbstractGoogleJsonClient {

    public static final String DEFAULT_ROOT_URL = "https://keep.googleapis.com/";

    Keep(Builder builder) {
        super(builder);
    }

    public Notes notes() {
        return new Notes();
    }

    public Media media() {
        return new Media();
    }

    /** A GET of a path below the root URL, answered with JSON of the given type. */
    abstract static class KeepRequest<T> extends AbstractGoogleJsonClientRequest<T> {

        KeepRequest(Keep client, String uriTemplate, Class<T> responseClass) {
            super(client, "GET", uriTemplate, null, responseClass);
        }
    }

    public class Notes {

        public List list() {
            return new List();
        }

        /** The note with the given resource name, e.g. "notes/abc". */
        public Get get(String name) {
            return new Get(name);
        }

        /** Creates the given note (POST v1/notes); the answer is the created note. */
        public Create create(Note content) {
            return new Create(content);
        }

        public class List extends KeepRequest<ListNotesResponse> {

            @Key
            private Integer pageSize;

            @Key
            private String pageToken;

            List() {
                super(Keep.this, "v1/notes", ListNotesResponse.class);
            }

            public List setPageSize(Integer pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }
        }

        public class Get extends KeepRequest<Note> {

            @Key
            private String name;

            Get(String name) {
                super(Keep.this, "v1/{+name}", Note.class);
                this.name = checkNotNullName(name);
            }
        }

        public class Create extends AbstractGoogleJsonClientRequest<Note> {

            Create(Note content) {
                super(Keep.this, "POST", "v1/notes", content, Note.class);
            }
        }
    }

    public class Media {

        /** The content of the attachment with the given resource name. */
        public Download download(String name) {
            return new Download(name);
        }

        public class Download extends KeepRequest<Void> {

            @Key
            private String name;

            Download(String name) {
                super(Keep.this, "v1/{+name}", Void.class);
                this.name = checkNotNullName(name);
            }

            @Override
            public Download set(String parameterName, Object value) {
                return (Download) super.set(parameterName, value);
            }

            @Override
            public void executeMediaAndDownloadTo(OutputStream outputStream) throws IOException {
                super.executeMediaAndDownloadTo(outputStream);
            }
        }
    }

    private static String checkNotNullName(String name) {
        if (name == null) {
            throw new NullPointerException("Required parameter name must be specified.");
        }
        return name;
    }

    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, "", httpRequestInitializer, false);
        }

        /** Another server in place of the default root URL. */
        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public Keep build() {
            return new Keep(this);
        }
    }
}
