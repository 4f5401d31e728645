/*
 * Bean for a lookup answer: a position (lat, lng, address), a phone, frid and an is_friend flag.
 * It only stores what its setters are given.
 */
package com.brivono.aprotect.model.response;

public class ResTraceLookFor {
    /**
     * Defaults to false until set. The boolean getter prefixes "is" to the name, giving
     * isIs_friend.
     */
    private boolean is_friend;
    private double lat;
    private double lng;
    private String address;
    private String phone;
    private String frid;

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFrid() {
        return frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }
}
