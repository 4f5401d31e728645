/*
 * Plain holder for one entry of a user-centre screen: int name and image ids, a VIP flag and an
 * expiry string. The four-argument constructor fills ItemName, isvip, imgJiesou and Jiesuo_name
 * through the setters. imgVip stays 0 and the expiry stays null until they are set separately.
 */
package com.brivono.aprotect.model;

public class UserCenter {
    private int ItemName;
    private boolean isvip;
    private int imgVip;
    private int imgJiesou;
    private int Jiesuo_name;
    private String Vip_expired_at;

    public int getImgJiesou() {
        return imgJiesou;
    }

    public int getImgVip() {
        return imgVip;
    }

    public boolean getIsvip() {
        return isvip;
    }

    public int getItemName() {
        return ItemName;
    }

    public void setImgJiesou(int imgJiesou) {
        this.imgJiesou = imgJiesou;
    }

    public void setImgVip(int imgVip) {
        this.imgVip = imgVip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public void setItemName(int itemName) {
        ItemName = itemName;
    }

    public int getJiesuo_name() {
        return Jiesuo_name;
    }

    public void setJiesuo_name(int jiesuo_name) {
        this.Jiesuo_name = jiesuo_name;
    }

    /**
     * Leaves every int field 0, isvip false and Vip_expired_at null.
     */
    public UserCenter(){}

    public UserCenter(int itemName, boolean isvip, int imgJiesou, int jiesuo_name) {
        this.setItemName(itemName);
        this.setIsvip(isvip);
        this.setImgJiesou(imgJiesou);
        this.setJiesuo_name(jiesuo_name);
    }

    public String getVip_expired_at() {
        return Vip_expired_at;
    }

    public void setVip_expired_at(String vip_expired_at) {
        Vip_expired_at = vip_expired_at;
    }
}
