/*
 * Mutable holder for the request fields that RequestSigner joins into its signing string. Body,
 * token and path may stay null and are signed as empty. App id, nonce, host, timestamp and method
 * must be set, or signing throws.
 */
package com.valdanor.signing;

public class RequestParams {
    private String token;

    private String nonce;

    /**
     * Raw request body. setBody and getBody pass the same array reference without copying.
     */
    private byte[] body;

    private String method;

    private String path;

    private String host;

    private String appId;

    /**
     * Kept as text, so it is signed exactly as the caller formatted it.
     */
    private String timestamp;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public byte[] getBody() {
        return this.body;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMethod() {
        return this.method;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getPath() {
        return this.path;
    }

    public String getNonce() {
        return this.nonce;
    }

}
