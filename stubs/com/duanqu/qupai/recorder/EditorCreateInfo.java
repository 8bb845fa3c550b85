// Stand-in for the Qupai recorder SDK's editor settings (the SDK needs native camera and ffmpeg code): keeps the
// output paths and thumbnail size that the stand-in recorder writes to.
package com.duanqu.qupai.recorder;

import android.content.Intent;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public class EditorCreateInfo {
    private String outputVideoPath;
    private String outputThumbnailPath;
    private int outputThumbnailWidth;
    private int outputThumbnailHeight;

    public EditorCreateInfo() {
    }

    public void setSessionCreateInfo(VideoSessionCreateInfo info) {
    }

    public void setNextIntent(Intent intent) {
    }

    public void setOutputThumbnailSize(int width, int height) {
        outputThumbnailWidth = width;
        outputThumbnailHeight = height;
    }

    public void setOutputVideoPath(String path) {
        outputVideoPath = path;
    }

    public void setOutputThumbnailPath(String path) {
        outputThumbnailPath = path;
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }

    public String getOutputThumbnailPath() {
        return outputThumbnailPath;
    }

    public int getOutputThumbnailWidth() {
        return outputThumbnailWidth;
    }

    public int getOutputThumbnailHeight() {
        return outputThumbnailHeight;
    }
}
