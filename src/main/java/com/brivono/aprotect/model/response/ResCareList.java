/*
 * Plain bean for one care-list entry: five fields, each with a getter and setter and no logic, so
 * callers fill and read it freely.
 */
package com.brivono.aprotect.model.response;

public class ResCareList {
    private String cid;
    /**
     * An int rather than a boolean, and this class puts no range on it.
     */
    private int hide;
    private String headicon;
    private String nickname;
    private String phone;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
