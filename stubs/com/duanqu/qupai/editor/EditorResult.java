// Stand-in for the Qupai recorder SDK's result reader (the SDK needs native camera and ffmpeg code): the video
// path and thumbnail paths in the result Intent of RecordStandInActivity.
package com.duanqu.qupai.editor;

import android.content.Intent;
import android.os.Bundle;

public class EditorResult {
    public static final String RESULT_KEY = "qupai.edit.result";
    public static final String XTRA_PATH = "path";
    public static final String XTRA_THUMBNAIL = "thumbnail";

    private final Bundle bundle;

    public EditorResult(Intent intent) {
        Bundle b = intent == null ? null : intent.getBundleExtra(RESULT_KEY);
        bundle = b == null ? new Bundle() : b;
    }

    public String getPath() {
        return bundle.getString(XTRA_PATH);
    }

    public String[] getThumbnail() {
        return bundle.getStringArray(XTRA_THUMBNAIL);
    }
}
