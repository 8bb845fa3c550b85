// Stand-in for the Qupai SDK sample's file helpers (the SDK needs native camera and ffmpeg code).
package com.duanqu.qupaisample.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duanqu.qupaisample.common.Contant;

import java.io.File;

public class FileUtils {
    /** A new video path in Contant.DIR, named by the time. */
    public static String newOutgoingFilePath() {
        return Contant.DIR + "/" + System.currentTimeMillis() + ".mp4";
    }

    /** Asks the media scanner to add the picture to the gallery. */
    public static void addPicToSysGallery(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
