package com.eltenix.core.network;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request: URL, query parameters and an optional body (then sent as POST). A signed request also
 * carries "s", the MD5 of the parameters as sorted key=value pairs, the body and the secret key.
 */
public class Request {
    private final String url;
    private final TreeMap<String, String> parameters = new TreeMap<>();
    private byte[] postData;
    private boolean needSigned;

    public Request(String url) {
        this.url = url;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value == null ? "" : value);
    }

    public void setNeedSigned(boolean needSigned) {
        this.needSigned = needSigned;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    byte[] getPostData() {
        return postData;
    }

    String getUrl() {
        StringBuilder query = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(p.getKey()).append('=').append(UrlEncoder.encode(p.getValue(), "UTF-8"));
            signed.append(p.getKey()).append('=').append(p.getValue());
        }
        if (needSigned) {
            if (postData != null) signed.append(new String(postData, StandardCharsets.UTF_8));
            String s = DeviceUtils.hash("MD5", signed + SDKClient.getInstance().getSecretKey());
            query.append(query.length() == 0 ? "?" : "&").append("s=").append(s);
        }
        return url + query;
    }
}
