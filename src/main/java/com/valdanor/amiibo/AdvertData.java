/*
 * Holds the text, image, video, logo, price and identifier fields that describe one advert, plus a
 * nested AppDetail, as a mutable bean filled through setters and read through getters. Every
 * accessor reads or writes its field directly, except getImgList, which substitutes an empty list
 * for a missing one. Nothing is validated, so any String field stays null and either int stays 0
 * until its setter is called.
 */
package com.valdanor.amiibo;

import com.valdanor.amiibo.entity.AppDetail;

import java.util.ArrayList;
import java.util.List;

public class AdvertData {
    /**
     * May be null when setImgList was never called or was given null; getImgList hides that case
     * from callers.
     */
    private List<String> imgList;
    private String description;
    private String button;
    private String logoUrl;
    private String logoName;
    private String title;
    private String brand;
    /**
     * Plain int with no range check, so an advert with no price set reads back as 0.
     */
    private int price;
    private String popupUrl;
    private String videoBackgroundUrl;
    private String videoUrl;
    private String iconUrl;
    private String templateId;
    private String adId;
    private String impID;
    /**
     * Reached only through getVideoCountdownNumber and setVideoCountdownNumber, whose names differ
     * from the field's; defaults to 0.
     */
    private int countdownNumber;
    /**
     * Stays null until setAppDetail is called; getAppDetail returns it without a null check, so
     * callers must handle null.
     */
    private AppDetail appDetail;

    public String getAdId() {
        return adId;
    }

    public AppDetail getAppDetail() {
        return appDetail;
    }

    public String getBrand() {
        return brand;
    }

    public String getButton() {
        return button;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImgList() {
        // On null this returns a new empty list each call, so items added to that returned list
        // are not kept in this object; once a list is set, the stored reference itself is
        // returned.
        return imgList == null ? new ArrayList<>() : imgList;
    }

    public String getImpID() {
        return impID;
    }

    public String getLogoName() {
        return logoName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public int getPrice() {
        return price;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoBackgroundUrl() {
        return videoBackgroundUrl;
    }

    public int getVideoCountdownNumber() {
        return countdownNumber;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAppDetail(AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getImgList.
     */
    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public void setImpID(String impID) {
        this.impID = impID;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setPopupUrl(String popupUrl) {
        this.popupUrl = popupUrl;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoBackgroundUrl(String videoBackgroundUrl) {
        this.videoBackgroundUrl = videoBackgroundUrl;
    }

    public void setVideoCountdownNumber(int countdownNumber) {
        this.countdownNumber = countdownNumber;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
