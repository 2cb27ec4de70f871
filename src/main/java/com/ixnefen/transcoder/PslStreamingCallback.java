/*
 * Lets the streaming library send a command for one stream, identified by its psl id. A Cmd
 * carries optional video and audio encoder configs in public fields. VEConfig can be edited
 * through setters for size, bitrate, mode, fps and key interval. AEConfig has only getters and the
 * implicit constructor, so in Java code its fields keep their zero defaults.
 */
package com.ixnefen.transcoder;

/**
 * Commands the streaming library sends back to the encoders, e.g. a new video encoder config when
 * the network asks for another bitrate or size.
 */
public interface PslStreamingCallback {
    /**
     * pslId names the stream the command targets, so a handler serving several streams can route
     * on it.
     */
    void onCmd(int pslId, Cmd cmd);

    /**
     * Both config fields start as null and are filled by whoever builds the command, so a handler
     * must null-check each before reading it.
     */
    class Cmd {
        /**
         * Video encoder config; a zero field means "keep the current value".
         */
        public static class VEConfig {
            private int eid;
            private int format;
            private int width;
            private int height;
            private int bitrate;
            private int bitrate_mode;
            private int fps;
            private float keyinterval_sec;
            /**
             * need_reset is not a constructor parameter and has no setter, so a VEConfig created
             * through the constructor reports 0 here.
             */
            private int need_reset;
            private int v_enc_input_yuv_format;

            /**
             * Takes every field except need_reset, in declaration order.
             */
            public VEConfig(int eid, int format, int width, int height, int bitrate, int bitrateMode, int fps,
                            float keyintervalSec, int vEncInputYuvFormat) {
                this.eid = eid;
                this.format = format;
                this.width = width;
                this.height = height;
                this.bitrate = bitrate;
                this.bitrate_mode = bitrateMode;
                this.fps = fps;
                this.keyinterval_sec = keyintervalSec;
                this.v_enc_input_yuv_format = vEncInputYuvFormat;
            }

            /**
             * eid and format have no setters, so they keep the values passed to the constructor.
             */
            public int getEid() {
                return eid;
            }

            public int getFormat() {
                return format;
            }

            public int getWidth() {
                return width;
            }

            /**
             * The setters let a handler fill in the zero fields before applying the config, e.g.
             * replacing width 0 with the current 1280 so that every field then holds a concrete
             * value.
             */
            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public int getBitrate() {
                return bitrate;
            }

            /**
             * The bitrate is stored as given; nothing here converts units or checks the range.
             */
            public void setBitrate(int bitrate) {
                this.bitrate = bitrate;
            }

            public int getBitrateMode() {
                return bitrate_mode;
            }

            public void setBitrateMode(int bitrateMode) {
                this.bitrate_mode = bitrateMode;
            }

            public int getFps() {
                return fps;
            }

            public void setFps(int fps) {
                this.fps = fps;
            }

            public float getKeyinterval_sec() {
                return keyinterval_sec;
            }

            public void setKeyinterval_sec(float keyintervalSec) {
                this.keyinterval_sec = keyintervalSec;
            }

            /**
             * 1 when the encoder must be rebuilt for this config.
             */
            public int getNeed_reset() {
                return need_reset;
            }

            public int getV_enc_input_yuv_format() {
                return v_enc_input_yuv_format;
            }
        }

        /**
         * Audio encoder config.
         */
        public static class AEConfig {
            /**
             * No constructor or setters: all six fields stay 0 unless assigned outside this
             * class's own code.
             */
            private int eid;
            private int format;
            private int samplerate;
            private int channel;
            private int sampleperframe;
            private int bitrate;

            public int getEid() {
                return eid;
            }

            public int getFormat() {
                return format;
            }

            public int getSamplerate() {
                return samplerate;
            }

            public int getChannel() {
                return channel;
            }

            public int getSampleperframe() {
                return sampleperframe;
            }

            public int getBitrate() {
                return bitrate;
            }
        }

        /**
         * Public and mutable; each stays null until assigned.
         */
        public VEConfig ve_config;
        public AEConfig ae_config;
    }
}
