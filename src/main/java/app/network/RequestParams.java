/*
 * Holds one outgoing request: base URL, query map, headers, a keep-alive flag, and either an
 * OkHttp body for HTTP or raw bytes and a frame type for WebSocket sends. getUrl assembles the
 * final URL from the base URL and the query.
 */
package app.network;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

public class RequestParams {

    private final String url;

    private RequestBody body;

    private Map<String, String> query;

    private final Map<String, String> headers;

    private final boolean keepAlive;

    private byte[] bytes;

    /**
     * Defaults to 0; WebSocketTask sends an end message instead of the bytes when this is 1.
     */
    private int frameType = 0;

    public RequestParams(String url, Map<String, String> query, Map<String, String> headers, boolean keepAlive) {
        this.url = url;
        this.query = query;
        this.headers = headers;
        this.keepAlive = keepAlive;
    }

    public void addHeader(String key, String value) {
        // With null headers nothing is stored and the call is ignored.
        if (headers != null) {
            this.headers.put(key, value);
        }
    }


    public void setSpeed(double byteCount) {
    }

    public int getFrameType() {
        return frameType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public Map<String, String> getQuery() {
        return query;
    }

    public RequestBody getBody() {
        return body;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setFrameType(int type) {
        this.frameType = type;
    }

    public String getUrl() {
        String baseUrl = this.url;
        String str = buildQuery(query);

        if (!TextUtils.isEmpty(str)) {
            baseUrl = baseUrl + this.query.get("appid") + "?" + str;
        }

        return baseUrl.replace("+", "%2B");
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order; a null or empty map yields
     * null, which getUrl treats as no query.
     */
    private String buildQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        boolean first = true;

        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!first){
                query.append("&");
            }
            query.append(key).append("=").append(value);
            first = false;
        }

        return query.toString();
    }


}
