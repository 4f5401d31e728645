/*
 * Holds one row of the care-people list for a multi-type adapter. The no-argument constructor
 * leaves itemType at 1, a person row, and ResMyCarePeople(2) builds the unlock row. A person row
 * carries identity (cid, nickname, phone, headicon), position (lat, lng and the position text),
 * device status (battery, network) and the isUser and special flags.
 */
package com.brivono.aprotect.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Item type 1 is a person row, 2 the unlock row.
 */
public class ResMyCarePeople implements MultiItemEntity {
    /**
     * Defaults to 1, so rows made without a type are person rows; no setter changes it later.
     */
    private int itemType = 1;
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    private boolean isUser;
    /**
     * lat and lng default to 0.0, so a row never given a position reads as 0.0, 0.0, which is a
     * real coordinate and not a sign of missing data.
     */
    private double lat;
    private double lng;
    private String position;
    /**
     * Defaults to 0 when unset, and no range is enforced.
     */
    private int battery;
    private String network;
    private boolean special;

    public ResMyCarePeople() {
    }

    public ResMyCarePeople(int type) {
        this.itemType = type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public boolean getSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
