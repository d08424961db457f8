/*
 * Holds one shared Gson, built once in the static initializer and registered with adapters for the
 * RealmLong and RealmString wrappers. Every caller of getGson gets the same instance, so settings
 * added here apply to all API parsing.
 */
package com.solvador.toomics.lezhin.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solvador.toomics.lezhin.config.RealmLong;
import com.solvador.toomics.lezhin.config.RealmString;

import java.io.IOException;

/**
 * Gson for the API: JSON numbers and strings inside arrays become RealmLong and RealmString, so
 * arrays read into RealmList&lt;RealmLong&gt; and RealmList&lt;RealmString&gt;.
 */
public class GsonUtil {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(RealmLong.class, new TypeAdapter<RealmLong>() {
                @Override
                public void write(JsonWriter out, RealmLong value) throws IOException {
                    // A null wrapper is written as JSON null, not as an object.
                    out.value(value == null ? null : value.getValue());
                }

                @Override
                public RealmLong read(JsonReader in) throws IOException {
                    // A JSON null is consumed with nextNull, so the reader moves past it, and the
                    // element becomes null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // nextLong also accepts a numeric string, so both 42 and "42" read as 42.
                    return new RealmLong(in.nextLong());
                }
            })
            .registerTypeAdapter(RealmString.class, new TypeAdapter<RealmString>() {
                @Override
                public void write(JsonWriter out, RealmString value) throws IOException {
                    out.value(value == null ? null : value.getValue());
                }

                @Override
                public RealmString read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // nextString also accepts a JSON number and returns its text, so 5 becomes
                    // "5".
                    return new RealmString(in.nextString());
                }
            })
            .create();

    public static Gson getGson() {
        return gson;
    }
}
