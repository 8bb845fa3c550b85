/*
 * Fluent builder for an HTTP request that is validated, copied into an Intent and handed to a
 * singleton service. Setters return this so calls chain; startUpload sends the Intent to
 * UploadService and startAuth sends it to AuthService, both after validate() and
 * initializeIntent(), which subclasses can extend with their own extras.
 */
package com.duanqu.qupai.upload;

import android.content.Intent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

abstract class HttpUploadRequest {

    private final String uploadId;
    private final String url;
    private final ArrayList<NameValue> headers;
    private String method = "POST";
    private String customUserAgent;
    private int maxRetries;

    public HttpUploadRequest(final String uploadId, final String serverUrl) {
        this.url = serverUrl;
        this.uploadId = uploadId;
        this.headers = new ArrayList<NameValue>();
        this.maxRetries = 0;
    }

    //上传文件
    public void startUpload() throws IllegalArgumentException, MalformedURLException {
        this.validate();
        final Intent intent = new Intent();
        // requestType is put before initializeIntent here, so a subclass writing the same key
        // there would override it.
        intent.putExtra("requestType", UploadService.getRequestType());
        this.initializeIntent(intent);
        UploadService.getInstance().startUp(intent);
    }

    //认证
    public void startAuth() throws IllegalArgumentException, MalformedURLException {
        this.validate();
        final Intent intent = new Intent();
        this.initializeIntent(intent);
        // Unlike startUpload, the request type is added after initializeIntent, so a subclass
        // cannot overwrite it.
        intent.putExtra(AuthService.REQUEST_TYPE, AuthService.getRequestType());
        AuthService.getInstance().startUp(intent);
    }

    protected void initializeIntent(final Intent intent) {
        intent.setAction(UploadService.getActionUpload());
        // These literal keys equal the PARAM_ constants in AuthService, so renaming one side alone
        // breaks the match.
        intent.putExtra("id", this.getUploadId());
        intent.putExtra("url", this.getServerUrl());
        intent.putExtra("method", this.getMethod());
        intent.putExtra("customUserAgent", this.getCustomUserAgent());
        intent.putExtra("maxRetries", this.getMaxRetries());
        intent.putParcelableArrayListExtra("requestHeaders", this.getHeaders());
    }

    // validates the request, throws if it is not ready to submit
    protected void validate() throws IllegalArgumentException, MalformedURLException {
        if (this.url == null || "".equals(this.url)) {
            throw new IllegalArgumentException("Request URL cannot be either null or empty");
        } else if (!this.url.startsWith("http://") && !this.url.startsWith("https://")) {
            throw new IllegalArgumentException("Specify either http:// or https:// as protocol");
        } else {
            // if URL is malformed, this will throw an excpetion
            new URL(this.url);
        }
    }

    public HttpUploadRequest addHeader (final String name, final String value) {
        this.headers.add(new NameValue(name, value));
        return this;
    }

    public HttpUploadRequest setMethod (final String method) {
        // A null or empty method is ignored, keeping the previous value, which starts as POST.
        if (null != method && method.length() > 0) {
            this.method = method;
        }
        return this;
    }

    protected String getUploadId() {
        return this.uploadId;
    }

    protected String getMethod() {
        return this.method;
    }

    protected String getServerUrl() {
        return this.url;
    }

    protected ArrayList<NameValue> getHeaders() {
        return this.headers;
    }

    protected final String getCustomUserAgent() {
        return this.customUserAgent;
    }

    public HttpUploadRequest setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
        return this;
    }

    protected final int getMaxRetries() {
        return this.maxRetries;
    }

    public HttpUploadRequest setMaxRetries(int max) {
        // Negative values are clamped to zero, so setMaxRetries(-3) stores 0.
        if (max < 0) {
            this.maxRetries = 0;
        } else {
            this.maxRetries = max;
        }
        return this;
    }

}
