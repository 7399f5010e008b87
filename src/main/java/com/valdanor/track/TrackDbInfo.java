/*
 * A record for one tracking link tied to an ad. It holds the ad id, a log id, the link and an
 * integer track type, with getters, setters and a debug toString.
 */
package com.valdanor.track;

import com.valdanor.animation.IdGenerator;

public class TrackDbInfo {
    private String adId;
    private String logId;
    private String trackLink;
    private int trackType;

    public TrackDbInfo() {
        super();
    }

    /**
     * The parameter order is adId, trackLink, logId, which differs from the field order; swapping
     * the two strings at a call site would not be caught by the compiler.
     */
    public TrackDbInfo(String adId, String trackLink, String logId, int trackType) {
        this.adId = adId;
        this.logId = logId;
        this.trackType = trackType;
        this.trackLink = trackLink;
    }

    /**
     * Generates a fresh log id from IdGenerator, so callers supply only the ad id, link and type.
     */
    public static TrackDbInfo create(String adId, String trackLink, int type) {
        return new TrackDbInfo(adId, trackLink, IdGenerator.generateId(), type);
    }

    public String getAdId() {
        return adId;
    }

    public void setTrackType(final int trackType) {
        this.trackType = trackType;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getTrackLink() {
        return trackLink;
    }

    public void setTrackLink(String trackLink) {
        this.trackLink = trackLink;
    }

    public int getTrackType() {
        return this.trackType;
    }

    @Override
    public String toString() {
        return "TrackDbInfo{" +
                "adID='" + adId + '\'' +
                ", logID='" + logId + '\'' +
                ", trackType=" + trackType +
                ", trackLink='" + trackLink + '\'' +
                '}';
    }
}
