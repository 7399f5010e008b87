/*
 * Carries metadata about one cache entry (URL, name, path, user, sign, token, two flags, size and
 * timestamp) and lets Android pass it across a Parcel. The static create factory fills the
 * identity fields from the PapmCore logger, the CrashPlugin config and the device id provider. It
 * also builds the token from the formatted crash time. The two boolean flags are stored as ints, 1
 * or 0, so they go through the parcel with writeInt. CREATOR rebuilds instances through the Parcel
 * constructor, which must read fields in the same order writeToParcel writes them.
 */
package com.valdanor.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdanor.core.PapmCore;
import com.valdanor.device.DeviceIdProvider;
import com.valdanor.filter.FilterCallback;
import com.valdanor.log.Logger;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.crash2.CrashUploadUtils;
import com.valdanor.util.DateUtils;

/**
 * 存储缓存信息实体
 * */
public class CacheInfo implements Parcelable {

    /**
     * 1 when cacheable, 0 otherwise; isCacheable treats every value other than 1 as false, so a
     * value of 2 set directly reads as not cacheable.
     */
    public int cacheable;

    /**
     * Same 1/0 encoding as cacheable, read back by isPersistent.
     */
    public int persistent;

    public int size;

    public long timestamp;      // 时间戳

    public String url;

    public String name;

    public String path;         // 缓存路径

    public String userId;

    /**
     * In create this is filled with the device id from DeviceIdProvider.
     */
    public String sign;

    /**
     * In create this comes from CrashUploadUtils.createToken applied to the formatted PapmCore
     * crash time.
     */
    public String token;

    /**
     * The booleans become 1 or 0 here, so the parcel code only has to handle ints.
     */
    public CacheInfo(String url, String name, String path, String userId, String sign, String token, boolean cacheable, boolean persistent, int size, long timestamp) {
        this.cacheable = cacheable ? 1 : 0;
        this.persistent = persistent ? 1 : 0;
        this.size = size;
        this.timestamp = timestamp;
        this.url = url;
        this.name = name;
        this.path = path;
        this.userId = userId;
        this.sign = sign;
        this.token = token;
    }

    /**
     * Reads three ints, one long, then six strings, the same sequence writeToParcel writes; moving
     * one read on either side shifts every later field.
     */
    public CacheInfo(Parcel in) {
        cacheable = in.readInt();
        persistent = in.readInt();
        size = in.readInt();
        timestamp = in.readLong();
        url = in.readString();
        name = in.readString();
        path = in.readString();
        userId = in.readString();
        sign = in.readString();
        token = in.readString();
    }

    /**
     * Parameters arrive as url, path, name while the constructor takes url, name, path, so the
     * call below swaps path and name back into place.
     */
    public static CacheInfo create(String url, String path, String name) {

        Logger logger = PapmCore.getInstance().getLogger();
        FilterCallback callback = CrashPlugin.getInstance().getConfig();
        String token = CrashUploadUtils.createToken(DateUtils.format(PapmCore.getInstance().getCrashTime()));
        return new CacheInfo(url, name, path, logger.getUserId(),
                DeviceIdProvider.getInstance().getDeviceId(), token, logger.isCacheable(), logger.isPersistent(), callback.getSize(1), callback.getTimestamp(1));
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCacheable() {
        return cacheable == 1;
    }

    public boolean isPersistent() {
        return persistent == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(cacheable);
        parcel.writeInt(persistent);
        parcel.writeInt(size);
        parcel.writeLong(timestamp);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(userId);
        parcel.writeString(sign);
        parcel.writeString(token);
    }

    public static final Creator<CacheInfo> CREATOR = new Creator<CacheInfo>() {
        @Override
        public CacheInfo createFromParcel(Parcel in) {
            return new CacheInfo(in);
        }

        @Override
        public CacheInfo[] newArray(int size) {
            return new CacheInfo[size];
        }
    };
}
