// Stand-in for the Qupai recorder SDK's service (the SDK needs native camera and ffmpeg code): the record page is
// RecordStandInActivity, started for a result, which "records" by writing a small file and a thumbnail.
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.content.Intent;

import com.duanqu.qupai.recorder.EditorCreateInfo;

public class QupaiServiceImpl {
    private final EditorCreateInfo info;

    private QupaiServiceImpl(EditorCreateInfo info) {
        this.info = info;
    }

    public void showRecordPage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RecordStandInActivity.class);
        if (info != null) {
            intent.putExtra(RecordStandInActivity.EXTRA_VIDEO_PATH, info.getOutputVideoPath());
            intent.putExtra(RecordStandInActivity.EXTRA_THUMBNAIL_PATH, info.getOutputThumbnailPath());
            intent.putExtra(RecordStandInActivity.EXTRA_THUMBNAIL_WIDTH, info.getOutputThumbnailWidth());
            intent.putExtra(RecordStandInActivity.EXTRA_THUMBNAIL_HEIGHT, info.getOutputThumbnailHeight());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {
        private EditorCreateInfo info;

        public Builder setEditorCreateInfo(EditorCreateInfo info) {
            this.info = info;
            return this;
        }

        public QupaiServiceImpl build() {
            return new QupaiServiceImpl(info);
        }
    }
}
