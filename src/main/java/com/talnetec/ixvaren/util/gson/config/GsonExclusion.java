/*
 * Gson exclusion strategy that drops every field whose declared type lies in the android. package,
 * and every such class, so models holding views or contexts can be written as json.
 */
package com.talnetec.ixvaren.util.gson.config;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 模型转 json 时跳过的字段：Android 框架的对象（视图、图片、上下文等）不能也不必写进 json。
 */
public class GsonExclusion implements ExclusionStrategy {

    /**
     * One shared instance; the constructor is private and the strategy holds no state.
     */
    public static final GsonExclusion instance = new GsonExclusion();

    private GsonExclusion() {
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Decided by the field's declared type, not by its runtime value.
        return shouldSkipClass(f.getDeclaredClass());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getName().startsWith("android.");
    }
}
