/*
 * Turns a JSON boolean, number or string into a Boolean for Gson; JSON null gives null, and
 * arrays, objects or other strings fail with JsonParseException.
 */
package cn.ixvaren.android.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads the server's booleans, which come as true/false, as numbers (0 is false, any other number
 * true) or as the strings "true", "false", "1", "0".
 */
public class BooleanSerializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) return null;
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("Not a boolean: " + json);
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        // Any nonzero number is true, e.g. 2 or -0.5; the value is compared as a double, so 0.0 is
        // false.
        if (primitive.isNumber()) return primitive.getAsDouble() != 0;
        // Strings are trimmed first, so " 1 " counts as true. Case is ignored only for the words
        // true and false.
        String value = primitive.getAsString().trim();
        if (value.equalsIgnoreCase("true") || value.equals("1")) return true;
        if (value.equalsIgnoreCase("false") || value.equals("0")) return false;
        throw new JsonParseException("Not a boolean: " + json);
    }
}
