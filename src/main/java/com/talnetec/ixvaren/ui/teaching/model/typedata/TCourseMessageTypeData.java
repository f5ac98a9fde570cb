/*
 * Extra data of a course message: a type string plus a value whose Java class depends on that
 * type. The nested Deserializer, once registered with Gson for this class, reads type first. It
 * parses value only when the type is common_card.
 */
package com.talnetec.ixvaren.ui.teaching.model.typedata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessageCommonCard;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 课程消息的附加数据：类型及其值，如 common_card 的值是 TCourseMessageCommonCard
 */
public class TCourseMessageTypeData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_COMMON_CARD = "common_card";

    private String type;
    private Object value;

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * 按类型解析值；不认识的类型值为 null
     */
    public static class Deserializer implements JsonDeserializer<TCourseMessageTypeData> {
        @Override
        public TCourseMessageTypeData deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // such as an array.
            JsonObject o = json.getAsJsonObject();
            TCourseMessageTypeData data = new TCourseMessageTypeData();
            // A missing or JSON-null type becomes null. A number such as 5 is read as the string
            // "5".
            data.type = o.has("type") && !o.get("type").isJsonNull() ? o.get("type").getAsString() : null;
            // Any other type leaves value null, and so does a common_card that has no value key.
            // The nested object is parsed by the same Gson context into TCourseMessageCommonCard.
            if (TYPE_COMMON_CARD.equals(data.type) && o.has("value")) {
                data.value = context.deserialize(o.get("value"), TCourseMessageCommonCard.class);
            }
            return data;
        }
    }
}
