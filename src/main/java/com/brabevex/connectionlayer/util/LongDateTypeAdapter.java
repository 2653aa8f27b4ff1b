/*
 * Gson adapter for Long fields: write emits the number unchanged, while read takes a JSON string
 * and turns it into a Long through DateUtil.getCurrentLongDate, so the wire form and the model
 * form differ.
 */
package com.brabevex.connectionlayer.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Date Type adapter to support data parsing and casting
 */
public class LongDateTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter writer, Long value) throws IOException {
        writer.value(value);
    }

    @Override
    public Long read(JsonReader reader) throws IOException {
        // A JSON null maps to a null Long without calling the converter.
        if (reader.peek() == JsonToken.NULL) {
            return null;
        }
        String stringDate = reader.nextString();
        return DateUtil.getCurrentLongDate(stringDate);
    }
}
