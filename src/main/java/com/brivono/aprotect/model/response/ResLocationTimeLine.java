/*
 * One timeline row: a time and an address, both kept as strings exactly as set, with no parsing or
 * checks.
 */
package com.brivono.aprotect.model.response;

public class ResLocationTimeLine {
    private String time;
    private String address;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
