package com.valdanor.amiibo.core;

import com.valdanor.amiibo.AdvertData;
import com.valdanor.amiibo.AdvertParam;
import com.valdanor.track.AdData;

/**
 * Holds one ad's data, request parameters, tracking data and price, plus a loaded flag.
 */
public class AdvertWrapper {
    private AdvertParam param;
    public AdvertData data = new AdvertData();

    private int price;
    private boolean useRemotePrice;
    private AdData adData;
    private boolean loaded = false;

    public AdvertData getData() {
        return data;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setData(AdvertData data) {
        this.data = data;
    }

    public void setParam(AdvertParam param) {
        this.param = param;
    }

    /**
     * Copies only the data and the AdData references; param, price, the remote-price flag and
     * loaded stay as they were.
     */
    public void copyFrom(AdvertWrapper other) {
        setData(other.getData());
        setAdData(other.getAdData());
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public AdvertParam getParam() {
        return param;
    }

    public void setUseRemotePrice(boolean use) {
        this.useRemotePrice = use;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * With useRemotePrice set, the price comes from the ad data and any value given to setPrice is
     * ignored.
     */
    public int getPrice() {

        return useRemotePrice ? data.getPrice() : price;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
