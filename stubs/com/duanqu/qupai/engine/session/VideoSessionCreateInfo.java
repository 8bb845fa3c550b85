// Stand-in for the Qupai recorder SDK's session settings (the SDK needs native camera and ffmpeg code): accepted
// and ignored, as the stand-in recorder uses no camera.
package com.duanqu.qupai.engine.session;

/**
 * Every builder setter drops its argument and returns the same builder, and build returns a new
 * empty VideoSessionCreateInfo, so no setting reaches the result.
 */
public class VideoSessionCreateInfo {

    public static class Builder {
        public Builder setOutputDurationLimit(float seconds) {
            return this;
        }

        public Builder setOutputDurationMin(float seconds) {
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            return this;
        }

        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            return this;
        }

        public Builder setCaptureHeight(float height) {
            return this;
        }

        public Builder setBeautySkinViewOn(boolean on) {
            return this;
        }

        public Builder setFlashLightOn(boolean on) {
            return this;
        }

        public Builder setTimelineTimeIndicator(boolean on) {
            return this;
        }

        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo();
        }
    }
}
