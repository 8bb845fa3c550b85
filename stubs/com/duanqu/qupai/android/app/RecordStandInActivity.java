// Stand-in for the Qupai recorder SDK's record page (the SDK needs native camera and ffmpeg code): writes a
// placeholder video (an MP4 file-type header only) and a solid-colour PNG thumbnail to the paths it was given
// (or to new files in the cache dir), returns them as the SDK's result with RESULT_OK, and finishes.
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.duanqu.qupai.editor.EditorResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordStandInActivity extends Activity {
    static final String EXTRA_VIDEO_PATH = "qupai.standin.video_path";
    static final String EXTRA_THUMBNAIL_PATH = "qupai.standin.thumbnail_path";
    static final String EXTRA_THUMBNAIL_WIDTH = "qupai.standin.thumbnail_width";
    static final String EXTRA_THUMBNAIL_HEIGHT = "qupai.standin.thumbnail_height";

    /** An ftyp box: 24 bytes that name the file an MP4. */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String video = in.getStringExtra(EXTRA_VIDEO_PATH);
        if (video == null) {
            video = new File(getCacheDir(), "qupai-" + System.currentTimeMillis() + ".mp4").getPath();
        }
        String thumb = in.getStringExtra(EXTRA_THUMBNAIL_PATH);
        if (thumb == null) {
            thumb = video + ".png";
        }
        int width = in.getIntExtra(EXTRA_THUMBNAIL_WIDTH, 0);
        int height = in.getIntExtra(EXTRA_THUMBNAIL_HEIGHT, 0);
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 96, height > 0 ? height : 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            write(video, VIDEO);
            write(thumb, png.toByteArray());
            Bundle result = new Bundle();
            result.putString(EditorResult.XTRA_PATH, video);
            result.putStringArray(EditorResult.XTRA_THUMBNAIL, new String[] {thumb});
            setResult(RESULT_OK, new Intent().putExtra(EditorResult.RESULT_KEY, result));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void write(String path, byte[] data) throws IOException {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
