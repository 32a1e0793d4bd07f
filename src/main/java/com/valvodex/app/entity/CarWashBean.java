/*
 * Holds one listing entry as nine mutable fields that the constructor fills together and that
 * paired getters and setters then read and replace one at a time. Star rating, per-person spend
 * and distance are kept as text, so any number parsing or formatting falls to the caller. No
 * method reads one field to change another. Equality and hashing come from Object, so two beans
 * holding the same values still compare as different.
 */
package com.valvodex.app.entity;

public class CarWashBean {
    private String netUrl;
    private String imgUrl;
    private String name;
    private String starum;
    private String renJunXF;
    private String address;
    private String caiXi;
    private String distance;
    /**
     * The only numeric field: nothing in this class gives its values a meaning or checks a range,
     * so any int passes through untouched.
     */
    private int tuan_or_ding;

    /**
     * @param netUrl     网页地址
     * @param imgUrl     图片地址
     * @param name       店铺名称
     * @param starum     星级
     * @param renJunXF   人均消费
     * @param address    地址
     * @param caiXi      菜系
     * @param distance   距离
     * @param tuan_or_ding 团购或订座标志
     */
    public CarWashBean(String netUrl, String imgUrl, String name, String starum, String renJunXF, String address, String caiXi, String distance, int tuan_or_ding ) {
        // Arguments are stored exactly as passed, nulls and empty strings included, with nothing
        // checked or trimmed, so a null here is what the matching getter later returns.
        this.netUrl = netUrl;
        this.imgUrl = imgUrl;
        this.name = name;
        this.starum = starum;
        this.renJunXF = renJunXF;
        this.address = address;
        this.caiXi = caiXi;
        this.distance = distance;
        this.tuan_or_ding = tuan_or_ding;
    }

    public int getTuan_or_ding() {
        return tuan_or_ding;
    }
    public void setTuan_or_ding(int tuan_or_ding) {
        this.tuan_or_ding = tuan_or_ding;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStarum() {
        return starum;
    }

    public void setStarum(String starum) {
        this.starum = starum;
    }

    public String getRenJunXF() {
        return renJunXF;
    }

    public void setRenJunXF(String renJunXF) {
        this.renJunXF = renJunXF;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCaiXi() {
        return caiXi;
    }

    public void setCaiXi(String caiXi) {
        this.caiXi = caiXi;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
