package me.jonas.vertretungsplan.jsonutils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import me.jonas.vertretungsplan.Date;

/**
 * Turns a JSON object with the fields date, time and description into a {@link Date}; missing
 * fields stay null.
 */
public class DatesDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Gson().fromJson(json, Date.class);
    }
}
