/*
 * Builds objects of a given class from JSON by reflection. Each non-static field declared in the
 * class or in any superclass takes the value of the JSON key with the same name. Only String, int,
 * long, float, double and boolean fields, primitive or boxed, are filled. Fields of other types,
 * and fields whose key is missing or null, keep what the no-argument constructor left. The public
 * methods parse the text and pass each JSON object to jsonToObject.
 */
package com.weltenia.smarthome.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * json与实体互转：json键对应实体中同名的字段，缺少的键保留字段默认值
 */
public class JsonUtil {

    public static <T> T jsonStringToObject(String json, Class<T> clazz) throws JSONException {
        return jsonToObject(new JSONObject(json), clazz);
    }

    /**
     * Every element must be a JSON object, or getJSONObject throws JSONException; "[]" gives an
     * empty list.
     */
    public static <T> List<T> jsonArrayStringToList(String json, Class<T> clazz) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(jsonToObject(array.getJSONObject(i), clazz));
        }
        return list;
    }

    private static <T> T jsonToObject(JSONObject obj, Class<T> clazz) {
        try {
            // Needs a no-argument constructor that newInstance can call from here. Any reflection
            // failure is wrapped in the RuntimeException below.
            T o = clazz.getDeclaredConstructor().newInstance();
            // Walks from clazz up to, but not including, Object, so inherited fields are filled
            // too.
            for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    String name = f.getName();
                    if (Modifier.isStatic(f.getModifiers()) || !obj.has(name) || obj.isNull(name)) {
                        continue;
                    }
                    // Needed before set can write private fields.
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        // The opt* getters convert where they can. For example, a field int id
                        // with {"id":"7"} gets 7, and a value that cannot be converted gets the
                        // getter's default, such as 0.
                        f.set(o, obj.optString(name));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(o, obj.optInt(name));
                    } else if (t == long.class || t == Long.class) {
                        f.set(o, obj.optLong(name));
                    } else if (t == float.class || t == Float.class) {
                        // The double that is read is narrowed to float, so digits beyond float
                        // precision are lost.
                        f.set(o, (float) obj.optDouble(name));
                    } else if (t == double.class || t == Double.class) {
                        f.set(o, obj.optDouble(name));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(o, obj.optBoolean(name));
                    }
                }
            }
            return o;
        } catch (Exception e) {
            throw new RuntimeException("cannot map json to " + clazz.getName(), e);
        }
    }
}
