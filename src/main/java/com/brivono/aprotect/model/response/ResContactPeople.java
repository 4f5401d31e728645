package com.brivono.aprotect.model.response;

public class ResContactPeople {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
