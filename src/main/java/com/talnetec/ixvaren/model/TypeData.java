/*
 * Provides polymorphic Gson parsing for attachment entries. The class-level JsonAdapter sends
 * every TypeData deserialization through Deserializer, which reads the type string and picks a
 * concrete class. Weibo calls parse for each type_data item it does not handle itself. An
 * unrecognized type becomes a RegularTypeData that carries only the type. A light_app entry also
 * gets its card parsed from value.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.lang.reflect.Type;

/**
 * 附加数据（type_data 数组中的一项）的基类：图片、文件、视频、语音、音频文件、小链接和其他卡片，
 * 由各项的 type 区分。图片、文件、视频和音频文件的字段直接在该项中，语音、小链接和卡片在 value 中。
 */
@JsonAdapter(TypeData.Deserializer.class)
public abstract class TypeData extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * A plain Gson instance is enough here, because the JsonAdapter annotation on the class is
     * applied by any Gson.
     */
    private static final Gson GSON = new Gson();

    /**
     * 解析 type_data 数组中的一项
     */
    public static TypeData parse(String json) {
        return GSON.fromJson(json, TypeData.class);
    }

    public static class Deserializer implements JsonDeserializer<TypeData> {
        @Override
        public TypeData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            // A missing or JSON-null type becomes the empty string. It then reaches the default
            // branch instead of making the string switch throw on null.
            String type = o.has("type") && !o.get("type").isJsonNull() ? o.get("type").getAsString() : "";
            switch (type) {
                case "image":
                    return context.deserialize(o, AttachPic.class);
                case "file":
                    return context.deserialize(o, AttachFile.class);
                case "video":
                    return context.deserialize(o, AttachVideo.class);
                case "audio":
                    return context.deserialize(o, AttachAudio.class);
                case "voice":
                    // Voice and tiny_link entries keep their payload under value, so only that
                    // subtree is given to Gson, not the whole item.
                    return context.deserialize(o.get("value"), ZYAudio.class);
                case "tiny_link":
                    return context.deserialize(o.get("value"), AttachTinyLink.class);
                default:
                    RegularTypeData data = new RegularTypeData(type);
                    // Every other type keeps no payload. Only light_app with a value key has its
                    // card parsed and attached.
                    if ("light_app".equals(type) && o.has("value")) {
                        data.setValue((RepairAppCard) context.deserialize(o.get("value"), RepairAppCard.class));
                    }
                    return data;
            }
        }
    }
}
