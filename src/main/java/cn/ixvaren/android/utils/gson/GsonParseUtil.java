/*
 * Parses JSON text into a given class with one shared Gson. That Gson reads both Boolean and
 * boolean fields through BooleanSerializer, and any Gson parse failure is rethrown as the checked
 * GsonParseException.
 */
package cn.ixvaren.android.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public class GsonParseUtil {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(boolean.class, new BooleanSerializer())
            .create();

    /**
     * @return 解析得到的对象；json 为 null 或空时为 null
     * @throws GsonParseException json 不是 clazz 类型的 JSON
     */
    public static <T> T parse(String json, Class<T> clazz) throws GsonParseException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // Gson's syntax and I/O errors extend JsonParseException, so malformed text ends here
            // too.
            throw new GsonParseException("Failed to parse " + clazz.getSimpleName() + " from: " + json, e);
        }
    }
}
