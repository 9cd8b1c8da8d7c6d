// Stand-in for the library com.chilkatsoft, written from the project's callers.
// JSON through Gson.
package com.chilkatsoft;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** A JSON object whose members are read and added by name. */
public class CkJsonObject {

    private JsonObject json = new JsonObject();
    private boolean emitCompact = true;

    /** Replaces the content with the object in the text; false (content kept) if it is none. */
    public boolean Load(String text) {
        try {
            json = JsonParser.parseString(text).getAsJsonObject();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean LoadFile(String path) {
        try {
            return Load(Files.readString(Path.of(path), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean HasMember(String name) {
        return json.has(name);
    }

    /** The member as text (numbers and booleans too), or null when it is missing or not a plain value. */
    public String stringOf(String name) {
        JsonElement member = json.get(name);
        return member != null && member.isJsonPrimitive() ? member.getAsString() : null;
    }

    /** The member as a whole number, or 0 when it is missing or not a number. */
    public int IntOf(String name) {
        try {
            return (int) Double.parseDouble(stringOf(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public boolean AppendString(String name, String value) {
        json.addProperty(name, value);
        return true;
    }

    public void put_EmitCompact(boolean compact) {
        emitCompact = compact;
    }

    /** The object as JSON text: on one line, or indented when EmitCompact is off. */
    public String emit() {
        GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
        if (!emitCompact) {
            builder.setPrettyPrinting();
        }
        return builder.create().toJson(json);
    }
}
