/*
 * Converts between Java objects and Gson trees through one shared Gson, whose date format applies
 * to every Date field read or written, and one shared JsonParser. Each conversion catches its own
 * exceptions, logs them and returns null, so callers get null rather than an exception for bad
 * input. getChannel stands apart: it scans the installed APK's zip entries for a name containing
 * "mtchannel" and returns the text after the first underscore.
 */
package com.garsavan.library.interfaces;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JsonUtil {
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static JsonParser jsonParser = new JsonParser();

    public JsonUtil() {
    }

    /**
     * Object 转成JsonObject
     */
    public static JsonObject toJsonObject(Object object) {
        try {
            // A String argument is parsed as JSON text instead of being serialized as a JSON
            // string value, and any other object goes through toJsonTree. If the result is not an
            // object, getAsJsonObject throws and the catch turns that into null.
            if (object instanceof String)
                return jsonParser.parse(object.toString()).getAsJsonObject();
            else
                return gson.toJsonTree(object).getAsJsonObject();
        } catch (Exception e) {
            Log.e("JsonUtil.toJsonObject", e.toString());
        }

        return null;
    }

    /**
     * Object 转成JsonArray
     */
    public static JsonArray toJsonArray(Object object) {
        try {
            if (object instanceof String)
                return jsonParser.parse(object.toString()).getAsJsonArray();
            else
                return gson.toJsonTree(object).getAsJsonArray();
        } catch (Exception e) {
            Log.e("JsonUtil.toJsonArray", e.toString());
        }

        return null;
    }

    /**
     * 将JsonObject解析为对象
     *
     * @param jsonObject JsonObject 对象
     * @param clazz      要转换成对对象
     */
    public static <T> T toModel(JsonObject jsonObject, Class<? extends T> clazz) {
        try {
            return gson.fromJson(jsonObject, clazz);
        } catch (Exception e) {
            Log.e("wl","-----toModel----"+e.toString());
            Log.e("JsonUtil.toModel", e.toString());
        }
        return null;
    }

    /**
     * 将JsonArray 解析为List对象
     *
     * @param jsonArray JsonArray 对象
     * @param clazz     要转换成对对象
     */
    public static <T> List<T> toList(JsonArray jsonArray, Class<? extends T> clazz) {
        Log.e("JsonUtil.toList", String.valueOf(jsonArray));
        // Both null and an array holding one empty string, which serializes as [""], yield an
        // empty list rather than null.
        if (jsonArray == null || jsonArray.toString().equals("[\"\"]")) {
            return new ArrayList<T>();
        }
        try {
            List<T> list = new ArrayList<T>();
            for (int index = 0, length = jsonArray.size(); index < length; ++index) {

                // Each element must be a JSON object. A single primitive or nested-array element
                // throws, and the whole call then returns null, not a partial list.
                T item = gson.fromJson(jsonArray.get(index).getAsJsonObject(), clazz);
                list.add(item);
            }

            return list;
        } catch (Exception e) {
            Log.e("JsonUtil.toList", e.toString());
        }
        return null;
    }

    public static String getChannel(Context context){
        String channel = "";
        ZipFile appZipFile = null;
        try  {
            String sourceDir = context.getApplicationInfo().sourceDir;
            appZipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = appZipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                Log.d("wl","------entryName-------"+entryName);
                if (entryName.contains("mtchannel")) {
                    Log.d("wl","------mtchannel-------"+entryName);
                    channel = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (appZipFile != null) {
                try  {
                    appZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: META-INF/mtchannel_huawei splits into two parts, so the text after the first
        // underscore is huawei, and mtchannel_a_b gives a_b. With no match the name stays empty
        // and splits into one part, and so does a name ending in an underscore, since split drops
        // trailing empty strings; both return an empty string.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            channel = channel.substring(split[0].length() + 1);
            return channel;
        }
        return "";
    }
}
