/*
 * Reads a JSON integer as a Boolean: 1 is true, any other int is false, and JSON null stays null.
 * Writing emits a JSON boolean literal instead of an int.
 */
package com.brabevex.connectionlayer.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntBooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {

        if (in.peek() == JsonToken.NULL) {
            return null;
        }

        return in.nextInt() == 1;
    }
}
