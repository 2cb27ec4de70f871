package com.ixnefen.transcoder;

import java.util.List;

/**
 * Builder of a StreamingParam (StreamingParam.builder() presets every property).
 */
public abstract class Builder {
    public abstract Builder type(int type);

    /**
     * The shown implementation throws NullPointerException at once for null, as do the three list
     * setters.
     */
    public abstract Builder url(String url);

    public abstract Builder localRecordPath(String localRecordPath);

    public abstract Builder localRecordResetSize(int localRecordResetSize);

    public abstract Builder delayMs(int delayMs);

    public abstract Builder fpsReportInterval(long fpsReportInterval);

    public abstract Builder audioEncParams(List<StreamingParam.AudioEncParam> audioEncParams);

    public abstract Builder videoEncParams(List<StreamingParam.VideoEncParam> videoEncParams);

    public abstract Builder dataEncParams(List<StreamingParam.DataEncParam> dataEncParams);

    /**
     * The shown implementation throws IllegalStateException naming every property left unset.
     */
    public abstract StreamingParam build();
}
