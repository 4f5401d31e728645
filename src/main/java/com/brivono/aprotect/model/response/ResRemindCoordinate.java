/*
 * A place record (geo_id, title, friends, desc, address, lng, lat) that can be passed between
 * components in a Parcel. A Parcel carries no field names, so writeToParcel and the Parcel
 * constructor must write and read the fields in the same order and with the same types. CREATOR is
 * how Android rebuilds an instance.
 */
package com.brivono.aprotect.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ResRemindCoordinate implements Parcelable {
    private int geo_id;
    private String title;
    /**
     * Starts as an empty list because the Parcel constructor's readStringList fills an existing
     * list instead of returning a new one; a null here would make that read throw.
     */
    private List<String> friends = new ArrayList<>();
    private String desc;
    private String address;
    private double lng;
    private double lat;

    public ResRemindCoordinate() {
    }

    /**
     * Reads back in writeToParcel's order: geo_id, title, friends, desc, address, then lng before
     * lat. A new field has to be added at the same place in both methods.
     */
    protected ResRemindCoordinate(Parcel in) {
        geo_id = in.readInt();
        title = in.readString();
        in.readStringList(friends);
        desc = in.readString();
        address = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild single instances
     * and arrays when unparcelling.
     */
    public static final Creator<ResRemindCoordinate> CREATOR = new Creator<ResRemindCoordinate>() {
        @Override
        public ResRemindCoordinate createFromParcel(Parcel in) {
            return new ResRemindCoordinate(in);
        }

        @Override
        public ResRemindCoordinate[] newArray(int size) {
            return new ResRemindCoordinate[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(geo_id);
        dest.writeString(title);
        dest.writeStringList(friends);
        dest.writeString(desc);
        dest.writeString(address);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
    }

    public int getGeo_id() {
        return geo_id;
    }

    public void setGeo_id(int geo_id) {
        this.geo_id = geo_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getFriends() {
        return friends;
    }

    public void setFriends(List<String> friends) {
        this.friends = friends;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
