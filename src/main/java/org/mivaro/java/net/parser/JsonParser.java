/*
 * Converts between JSON text and objects of class cls with a Jackson ObjectMapper; inverse
 * serializes any object, parse builds a cls instance, and each returns null instead of throwing on
 * failure.
 */
package org.mivaro.java.net.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonParser<T> extends Parser<T> {

    private ObjectMapper mapper = new ObjectMapper();

    public JsonParser(Class<T> cls) {
        super(cls);
    }

    @Override
    public String inverse(Object o) {

        try {
            return mapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    @Override
    public T parse(String s) {
        try {
            return mapper.readValue(s, cls);

        } catch (IOException e) {
            return null;
        }
    }
}
