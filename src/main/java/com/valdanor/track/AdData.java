/*
 * A plain mutable holder for one ad's id, image URLs, exposure and click tracking URLs and logo
 * name. There is no validation, and each setter stores the given reference, so list changes made
 * by the caller show through the getters.
 */
package com.valdanor.track;

import java.util.List;

public class AdData {
    private String adId;
    private List<String> imgList;
    private List<String> exposureUrls;
    private List<String> clickUrls;
    private String logoName;

    public List<String> getImgList() {
        return imgList;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public String getAdId() {
        return adId;
    }

    public void setExposureUrls(List<String> exposureUrls) {
        this.exposureUrls = exposureUrls;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public List<String> getExposureUrls() {
        return exposureUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public String getLogoName() {
        return logoName;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }
}
