// Stand-in for the Qupai SDK sample's constants (the SDK needs native camera and ffmpeg code): the export
// settings, and fixed working paths in a "qupai" folder under java.io.tmpdir (the app's cache dir on Android),
// which is created here so that files can be copied to them.
package com.duanqu.qupaisample.common;

import java.io.File;

public class Contant {
    public static final int DEFAULT_BITRATE = 2000 * 1000;
    public static final String DEFAULT_VIDEO_Preset = "faster";
    public static final int DEFAULT_VIDEO_RATE_CRF = 6;
    public static final int DEFAULT_VIDEO_LEVEL = 30;
    public static final String DEFAULT_VIDEO_TUNE = "zerolatency";
    public static final String DEFAULT_VIDEO_MOV_FLAGS_KEY = "movflags";
    public static final String DEFAULT_VIDEO_MOV_FLAGS_VALUE = "+faststart";
    public static final float DEFAULT_DURATION_MAX_LIMIT = 8;
    public static final float DEFAULT_DURATION_LIMIT_MIN = 2;

    public static final String DIR = System.getProperty("java.io.tmpdir") + "/qupai";
    public static final String WATER_MARK_PATH = DIR + "/watermark.png";
    public static final String VIDEOPATH = DIR + "/record.mp4";
    public static final String THUMBPATH = DIR + "/record.png";

    static {
        new File(DIR).mkdirs();
    }
}
