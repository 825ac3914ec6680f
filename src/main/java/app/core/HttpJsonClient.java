/*
 * Sends one HTTP request with form parameters and a Basic Authorization header from
 * ApiCredentials, reads the whole response body as UTF-8 text and parses it as a JSON object. POST
 * sends the parameters as a url-encoded body; GET appends them to the URL as a query string.
 * Transport and parse failures are logged through DebugLog and end in a null return, so callers
 * must check for null.
 */
package app.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCredentials;
import app.sync.DebugLog;

/**
 * The stream field is static, so every instance shares it and concurrent calls can overwrite each
 * other's stream.
 */
public class HttpJsonClient {
    private static InputStream is = null;

    /**
     * requestType is matched case-sensitively against "POST" and "GET". A null requestType throws
     * inside the try, is caught, and the method returns null.
     */
    public JSONObject requestJson(String url, String requestType, List<NameValuePair> params) {
        JSONObject jObj = null;
        try {
            if (requestType.equals("POST")) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                httpPost.setHeader("Authorization", "Basic " + ApiCredentials.getInstance().getEncodedCredentials());
                DebugLog.logError("API CALL METHOD >>>", "POST : " + url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            } else if (requestType.equals("GET")) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Example: params a=1 and b="x y" format as a=1&b=x+y, giving url?a=1&b=x+y. An
                // empty list still appends a bare "?".
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Authorization", "Basic " + ApiCredentials.getInstance().getEncodedCredentials());
                DebugLog.logError("API CALL METHOD >>>", "POST : " + url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }
            // Decodes as UTF-8, so multi-byte text such as Hindi arrives whole; the 8-char buffer
            // only affects read size.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line terminators, so each line gets a "\n" back; JSON treats it
            // as whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            is.close();
            String json = sb.toString();
            // A body whose top level is a JSON array, not an object, throws JSONException here and
            // the method returns null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            DebugLog.logError("JSON Parser", "Error parsing data " + e.toString());
        } catch (Exception e) {
            DebugLog.logError("Buffer Error", "Error converting result " + e.toString());
        }
        // jObj is local, so a failed request returns null.
        if (jObj != null) {
            DebugLog.logError("API CALL METHOD >>>", "POST : " + jObj);
        }
        return jObj;
    }
}
