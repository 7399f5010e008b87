/*
 * Mutable holder for one crash, filled by CrashProcessor.buildDetailExceptionBean and read while
 * the JSON report and the thread array are built. It has getters only for the fields that feeding
 * the report needs; liveTime, crashId, crashType and appStartByUser are set but appear only in
 * toString, which the processor logs. A bean returned early from the builder keeps every field at
 * its Java default.
 */
package com.valdanor.crash;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 *  存储crash信息的bean
 */
public class ExceptionBean {
    /**
     * Logger timestamp taken when the bean is built; crashId is this value as text.
     */
    private long crashTime;
    private long liveTime;
    private String crashId;
    private String exceptionName;

    private String exceptionInfo;
    /**
     * Newline-separated frames with the header line removed and any "at " prefix stripped; this is
     * null when the printed trace was empty.
     */
    private String crashStacks;
    private String crashThreadName;
    private long crashThreadId;
    /**
     * The builder always sets this to 1.
     */
    private int crashType;
    private boolean appStartByUser;
    /**
     * Null when the builder was given no listener set, as happens for caught exceptions; otherwise
     * a map that may be empty.
     */
    @Nullable
    private Map<String, String> extraInfo;

    public String getCrashStacks() {
        return crashStacks;
    }

    public void setCrashType(int crashType) {
        this.crashType = crashType;
    }

    public void setCrashThreadId(long crashThreadId) {
        this.crashThreadId = crashThreadId;
    }

    public void setCrashStacks(String crashStacks) {
        this.crashStacks = crashStacks;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setAppStartByUser(boolean appStartByUser) {
        this.appStartByUser = appStartByUser;
    }

    public long getCrashThreadId() {
        return crashThreadId;
    }

    public void setCrashThreadName(String crashThreadName) {
        this.crashThreadName = crashThreadName;
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }

    public String getCrashThreadName() {
        return crashThreadName;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setCrashId(String crashId) {
        this.crashId = crashId;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    @Nullable
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "ExceptionBean{" +
               "id=" + crashId +
               ", crashTime=" + crashTime +
               ", liveTime=" + liveTime +
               ", exceptionName='" + exceptionName + '\'' +
               ", exceptionInfo='" + exceptionInfo + '\'' +
               ", crashStacks='" + crashStacks + '\'' +
               ", crashThreadName='" + crashThreadName + '\'' +
               ", crashThreadId=" + crashThreadId +
               ", crashType=" + crashType +
               ", appStartByUser=" + appStartByUser +
               ", extraInfo=" + extraInfo +
               '}';
    }
}
