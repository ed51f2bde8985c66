/*
 * Sends a Request over HTTP and returns the response body as a string. sendRequest stores the
 * context and WifiManager in static fields, builds a GET URL with an encoded query or a POST with
 * a UTF-8 form body, and passes it to an execute overload. Each execute builds a new client
 * through initClient, which reads the stored WifiManager to choose between the system proxy and a
 * direct route, so sendRequest has to run before execute or initClient is called directly. Checked
 * exceptions from encoding, I/O and the client leave unchecked through rethrow. loadLocalJson
 * reads a fixed file under the save path instead of the network.
 */
package com.valrora.request;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.valrora.net.Request;
import com.valrora.util.ExamUtils;

public class HttpHelper {
    /** HTTP客户端 */
    private static DefaultHttpClient client;
    /** 是否使用代理 */
    private static boolean useProxy = false;
    /** 代理地址 */
    private static String proxyHost = "";
    /** 代理端口 */
    private static int proxyPort = 0;
    /** 添加手机联网管理功能 */
    private static WifiManager wifiManager;
    /** 上下文对象 */
    private static Context context;

    /**
     *  发送请求
     *  @param request 请求的报文对象
     *  @param context 上下文对象
     *  @return 服务器返回的报文
     */
    public static String sendRequest(Request request,Context context) {
        Log.i("request", "请求xml:" + request);
        // Kept in static fields because initClient reads wifiManager when it decides whether to
        // use the proxy.
        HttpHelper.context = context;
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // 执行请求
        HttpResponse response;
        // Matching is case-sensitive: only the exact string "get" takes this branch, and any other
        // value, including "GET" or null, sends a POST.
        if ("get".equals(request.getMethod())) {
            StringBuffer sb = new StringBuffer(request.getUrl());
            Map params = request.getParams();
            if (params != null && !params.isEmpty()) {
                sb.append("?");
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Keys and values are URL-encoded in UTF-8 and appended in the map's iteration
                    // order. For example, {a=1, b=x y} gives url?a=1&b=x+y.
                    try {
                        sb.append(URLEncoder.encode((String) entry.getKey(), "utf-8")).append("=")
                                .append(URLEncoder.encode((String) entry.getValue(), "utf-8")).append("&");
                    } catch (UnsupportedEncodingException e) {
                        throw rethrow(e);
                    }
                }
                // Drops the trailing '&' left by the last pair; this runs only when at least one
                // pair was appended.
                sb.deleteCharAt(sb.length() - 1);
            }
            response = execute(new HttpGet(sb.toString()));
        } else {
            // The form entity is set even when there are no parameters, which gives an empty body.
            HttpPost post = new HttpPost(request.getUrl());
            List formparams = new ArrayList();
            Map params = request.getParams();
            if (params != null && !params.isEmpty()) {
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Keys and values are cast to String, so a non-String entry throws
                    // ClassCastException here.
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    formparams.add(new BasicNameValuePair(key, value));
                }
            }
            try {
                post.setEntity(new UrlEncodedFormEntity(formparams, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw rethrow(e);
            }
            response = execute(post);
        }
        // Any status other than 200, including redirects, which the client is set not to follow,
        // returns the empty string without reading the body.
        String str = "";
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // 接收返回的数据
            try {
                str = ExamUtils.readStreamToString(response.getEntity()
                        .getContent());
            } catch (IOException e) {
                throw rethrow(e);
            }
        }
        
        Log.i("response", "相应xml:" + str);
        return str;
    }

    /**
     * Builds a fresh client for every call and drops it afterwards, so no connection is reused
     * between requests. Synchronized: the client is one static field, and image threads call at
     * once.
     */
    public static synchronized HttpResponse execute(HttpGet get) {
        initClient();
        HttpResponse mHttpResponse = null;
        // 如果使用代理
        if (useProxy) {
            // The proxy is the client's DEFAULT_PROXY (initClient), so the URL stays the target
            // and HTTPS is tunnelled through it.
            try {
                mHttpResponse = client.execute(get);
            } catch (IOException e) {
                throw rethrow(e);
            }
        } else {
            try {
                mHttpResponse = client.execute(get);
            } catch (IOException e) {
                throw rethrow(e);
            }
        }
        // Clearing the static field forces the next call to build a new client in initClient.
        client = null;
        return mHttpResponse;
    }

    /**
     * Same steps as the GET overload: build a client, run one request, then clear the field.
     */
    public static synchronized HttpResponse execute(HttpPost post) {
        initClient();
        HttpResponse mHttpResponse = null;
        // 如果使用代理
        if (useProxy) {
            try {
                mHttpResponse = client.execute(post);
            } catch (IOException e) {
                throw rethrow(e);
            }
        } else {
            try {
                mHttpResponse = client.execute(post);
            } catch (IOException e) {
                throw rethrow(e);
            }
        }
        client = null;
        return mHttpResponse;
    }

    /**
     * 初始化httpClient
     */
    public static void initClient() {
        HttpParams params = new BasicHttpParams();

        // 设置一些基本参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params,"utf-8");

        // 有报文体的时候设置是否启用expect: Continue握手
        HttpProtocolParams.setUseExpectContinue(params, true);
        // 设置总的最大连接数
        ConnManagerParams.setMaxTotalConnections(params, 20);
        // 每个路由的最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(params,new ConnPerRouteBean(12));

        // 关闭陈旧连接检查
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        //设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, 10 *1000);;//与服务器的连接超时
        // Both limits are 10 000 ms: one for opening the connection and one for waiting on data
        // while reading.
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);;  //服务器socket超时

        HttpConnectionParams.setSocketBufferSize(params, 8192);
        //设置重定向
        HttpClientParams.setRedirecting(params, false);

        // 设置https相关参数，使用系统默认的证书校验和主机名校验
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        //设置协议参数
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain HTTP uses port 80 and HTTPS port 443 through the library's default SSL factory
        // with its standard certificate and host name checks.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        //设置连接管理器
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        // The thread-safe manager allows 20 connections in total and 12 per route.
        client = new DefaultHttpClient(manager, params);
        
        //设置是否使用代理
        useProxy = Proxy.getDefaultHost() != null;
        // Wi-Fi being enabled overrides the system proxy: with Wi-Fi on, requests go direct even
        // when Proxy.getDefaultHost returns a host.
        if (wifiManager.isWifiEnabled()) {
            useProxy = false;
        }
        if (useProxy) {
            // The proxy host and port are recorded in the static fields and set as the client's
            // default proxy.
            proxyHost = Proxy.getDefaultHost();
            proxyPort = Proxy.getDefaultPort();
            HttpHost httpProxy = new HttpHost(proxyHost, proxyPort);
            client.getParams().setParameter(
                    ConnRoutePNames.DEFAULT_PROXY, httpProxy);
        } else {
            // An empty host and port 0 keep the fields in step with the direct route.
            proxyHost = "";
            proxyPort = 0;
        }
    }
    
    /**
     * The result depends only on pslist.json under ExamUtils.getSavePath(); the request is only
     * logged, and a missing file surfaces as FileNotFoundException.
     */
    public static String loadLocalJson (Request request,Context context) throws FileNotFoundException {
        Log.i("request", "请求xml~~~:" + request + "!!!!");
        String str = ExamUtils.readStreamToString(new FileInputStream(ExamUtils.getSavePath() +"examapp/images/pslist.json"));//离线路径
        Log.i("response", "相应xml~~~:" + str + "!!!!");
        return str;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casts the throwable to the inferred unchecked type and throws it, so checked exceptions
        // leave undeclared; no value is ever returned, and the RuntimeException return type only
        // lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
