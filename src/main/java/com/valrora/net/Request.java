/*
 * Holds one HTTP request's URL, method string and string parameters, which HttpHelper reads to
 * build either a GET query or a POST form.
 */
package com.valrora.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求报文
 */
public class Request {
    private String method;  // post/get请求
    private String url;  // 请求地址
    private Map params;  // 请求的参数
    
    public Request(String url, String method) {
        this.method = method;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The map is created on the first add, so getParams returns null until then; a repeated key
     * replaces the earlier value.
     */
    public void addParam(String key, String value) {
        if (params == null) {
            params = new HashMap();
        }
        params.put(key, value);
    }
    
    public Map getParams() {
        return params;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "Request [method=" + method + ", params=" + params + ", url="
                + url + "]";
    }
}
