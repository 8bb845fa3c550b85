/*
 * Runs an authentication request through a process-wide singleton. startAuth saves the Context,
 * packs the key, secret, package name, signing info and quid into a QupaiAuthTask, and hands it to
 * a background AsyncTask. That task builds a MultipartUploadRequest for authUrl plus "/auth",
 * whose startAuth comes back to startUp here and runs a MultipartUploadTask on that same thread.
 * Results go through onAuthComplte or onAuthError, which store a code and message with
 * AppGlobalSetting and reach the QupaiAuthListener on the main thread.
 */
package com.duanqu.qupai.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.duanqu.qupai.bean.QupaiAuthTask;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.SingnatureUtils;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {
    /**
     * NAMESPACE is public and not final, so reassigning it changes the action string that startUp
     * accepts.
     */
    public static String NAMESPACE = "com.duanqu.qupai";
    protected static String authUrl = "https://auth.vendor.example";

    private static final String USER_AGENT = "AuthService";

    private static final String ACTION_UPLOAD_SUFFIX = ".uploadservice.action.upload";

    protected static final String PARAM_ID = "id";
    protected static final String PARAM_URL = "url";
    protected static final String PARAM_METHOD = "method";
    protected static final String PARAM_FILES = "files";
    protected static final String PARAM_REQUEST_HEADERS = "requestHeaders";
    protected static final String PARAM_REQUEST_PARAMETERS = "requestParameters";
    protected static final String PARAM_CUSTOM_USER_AGENT = "customUserAgent";
    protected static final String PARAM_MAX_RETRIES = "maxRetries";

    protected Context context;

    QupaiAuthListener qupaiAuthListener;

    protected static final String REQUEST_TYPE = "requestType";

    private static final int REQUEST_TYPE_AUTH = 0;


    @SuppressWarnings("SameReturnValue")
    protected static String getActionUpload() {
        // With the default NAMESPACE this yields "com.duanqu.qupai.uploadservice.action.upload".
        return NAMESPACE + ACTION_UPLOAD_SUFFIX;
    }

    @SuppressWarnings("SameReturnValue")
    protected static int getRequestType() {
        return REQUEST_TYPE_AUTH;
    }

    private static AuthService instance;
    private static HttpUploadTask currentTask;

    /**
     * Creates the instance lazily with a double check; the lock is taken on UploadService.class,
     * so it only serializes callers that lock that same class.
     */
    public static AuthService getInstance() {
        if (instance == null) {
            synchronized (UploadService.class) {
                if (instance == null)
                    instance = new AuthService();
            }
        }
        return instance;
    }

    public void setQupaiAuthListener(QupaiAuthListener qupaiAuthListener) {
        this.qupaiAuthListener = qupaiAuthListener;
    }

    /**
     * The empty doInBackground only serves to run onPostExecute on the main thread, where the
     * response is parsed and its accessToken passed to the listener with the HTTP code. If parsing
     * fails or accessToken is absent, the JSONException is printed and neither the listener nor
     * the settings are touched.
     */
    void onAuthComplte(final int httpCode, final String responseString) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    qupaiAuthListener.onAuthComplte(httpCode, jsonObject.getString("accessToken"));
                    // Relies on the Context saved by startAuth and writes the same two keys that
                    // onAuthError uses.
                    AppGlobalSetting appGlobalSetting = new AppGlobalSetting(context);
                    appGlobalSetting.saveGlobalConfigItem("qupai.minisdk.auth.error.code", httpCode);
                    appGlobalSetting.saveGlobalConfigItem("qupai.minisdk.auth.error.message", jsonObject.getString("accessToken"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Persists the code and message off the main thread first, then reports them to the listener
     * from onPostExecute.
     */
    void onAuthError(final int code, final String message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AppGlobalSetting appGlobalSetting = new AppGlobalSetting(context);
                appGlobalSetting.saveGlobalConfigItem("qupai.minisdk.auth.error.code", code);
                appGlobalSetting.saveGlobalConfigItem("qupai.minisdk.auth.error.message", message);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                qupaiAuthListener.onAuthError(code, message);
            }
        }.execute();
    }

    /**
     * Ignores a null intent or any action other than getActionUpload(); a match replaces
     * currentTask and runs it synchronously on the calling thread.
     */
    public void startUp(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (getActionUpload().equals(action)) {
                currentTask = new MultipartUploadTask(this, intent);
                currentTask.run();
            }
        }
    }

    /**
     * The context is kept for the later callbacks; the request runs in StartAuthTask, so this
     * returns at once.
     */
    public void startAuth(Context context, String key, String secret, String quid) {
        this.context = context;

        final QupaiAuthTask task = new QupaiAuthTask();
        task.setAppkey(key);
        task.setAppsecret(secret);
        task.setPackageName(context.getPackageName());
        task.setSignature(SingnatureUtils.getSingInfo(context));
        task.setQuid(quid);
        StartAuthTask startAuthTask = new StartAuthTask();
        startAuthTask.execute(task);
    }

    /**
     * Only the first vararg element is used; the request allows two retries, and a
     * MalformedURLException is printed and swallowed, so no callback reports it.
     */
    private class StartAuthTask extends AsyncTask<QupaiAuthTask, Void, Void> {

        @Override
        protected Void doInBackground(QupaiAuthTask... authTask) {
            try {
                new MultipartUploadRequest(authTask[0].getQuid(), authUrl + "/auth")
                        .addParameter("appKey", authTask[0].getAppkey())
                        .addParameter("appSecret", authTask[0].getAppsecret())
                        .addParameter("packageName", authTask[0].getPackageName())
                        .addParameter("signature", authTask[0].getSignature())
                        .addParameter("quid", authTask[0].getQuid())
                        .setCustomUserAgent(USER_AGENT)
                        .setMaxRetries(2).startAuth();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
