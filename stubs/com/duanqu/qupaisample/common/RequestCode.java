// Stand-in for the Qupai SDK sample's request codes (the SDK needs native camera and ffmpeg code). The value
// differs from every request code of the app and from the crop library's 9162 and 6709.
package com.duanqu.qupaisample.common;

public class RequestCode {
    public static final int RECORDE_SHOW = 2001;
}
