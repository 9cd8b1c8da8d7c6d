/*
 * Converts a Gmail ListMessagesResponse to a JSON string and back using the Jackson-based JSON
 * factory. It also works out the size of a partial final page of 500 messages.
 */
package com.melvonor;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.model.ListMessagesResponse;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public interface SerializationandDeserialization {
	public static String serialize(ListMessagesResponse lis) throws IOException {
		final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
		   StringWriter out = new StringWriter();
	        final JsonGenerator jsonGenerator = JSON_FACTORY.createJsonGenerator(out);
	        jsonGenerator.serialize(lis);
	        // The generator may buffer output, so it must be flushed before reading the writer.
	        // Otherwise the returned string can be incomplete.
	        jsonGenerator.flush();
		return out.toString();
		
	}
	public static ListMessagesResponse deserialize(String res) throws IOException {
		final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
		StringReader out = new StringReader(res);
        // The factory parses the JSON text into a new ListMessagesResponse. Malformed input
        // surfaces as an IOException.
        ListMessagesResponse lis=JSON_FACTORY.fromReader(out,ListMessagesResponse.class);
        return lis;
	}

	public static int getLastMessage(long msgCount) {
		// number of messages left over after full pages of 500
		int start=(int) (msgCount/500);
		long end=500*start;
		// For example, msgCount 1234 gives start 2 and end 1000, so 234 is returned. For 1000 the
		// result is 0.
		int last=(int) (msgCount-end);
		return last;
	}
	
}
