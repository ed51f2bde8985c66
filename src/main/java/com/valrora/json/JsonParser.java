package com.valrora.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * 解析json对象
     * @param data json字符串
     * @return json对象
     * @throws JSONException
     */
    public static JSONObject parse(String data) throws JSONException {
        // Throws JSONException when data is not a single JSON object, for example a JSON array.
        return new JSONObject(data);
    }
}
