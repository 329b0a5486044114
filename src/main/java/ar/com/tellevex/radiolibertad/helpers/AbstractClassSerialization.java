package ar.com.tellevex.radiolibertad.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes an object of an abstract type as {"className": concrete class name, "data": its fields}
 * and reads it back as that class. The fields, dates included, go through the Gson this is
 * registered on, so the same Gson must write and read them.
 */
public class AbstractClassSerialization<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    private static final String CLASS_NAME = "className";
    private static final String DATA = "data";

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.addProperty(CLASS_NAME, src.getClass().getName());
        result.add(DATA, context.serialize(src, src.getClass()));
        return result;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        try {
            Class<?> type = Class.forName(object.get(CLASS_NAME).getAsString());
            return context.deserialize(object.get(DATA), type);
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }
}
