package me.jonas.vertretungsplan.jsonutils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import me.jonas.vertretungsplan.Replacement;

/**
 * Turns a JSON object with the fields grade, hour, away, representative, room, info and addable
 * into a {@link Replacement}; missing fields stay null.
 */
public class ReplacementDeserializer implements JsonDeserializer<Replacement> {
    @Override
    public Replacement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Gson().fromJson(json, Replacement.class);
    }
}
