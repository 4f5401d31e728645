/*
 * Bean pairing a phone and a name, each with a getter and setter and no checks, so either may be
 * null.
 */
package com.brivono.aprotect.model.response;

public class ResContactPeople {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
