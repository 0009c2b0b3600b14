// Stand-in for android_extend's CameraFrameData: one preview frame and what the camera listener
// returned for it (params).
package com.guo.android_extend.widget;

public class CameraFrameData {
    private final byte[] data;
    private final int width, height, format;
    private final long timestamp;
    private final Object params;

    public CameraFrameData(byte[] data, int width, int height, int format, long timestamp, Object params) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
        this.timestamp = timestamp;
        this.params = params;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getParams() {
        return params;
    }
}
