/*
 * Holds one row of the apply list for a multi-type adapter. A row made with the no-argument
 * constructor and filled through the setters has type 2. ResApplyItem(1) builds the extra row the
 * screen adds.
 */
package com.brivono.aprotect.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Item type 1 is the invite-by-phone row the screen adds; rows from the server are type 2.
 */
public class ResApplyItem implements MultiItemEntity {
    /**
     * Defaults to 2, so any row made by the no-argument constructor counts as a server row.
     */
    private int itemType = 2;
    private int recid;
    private String phone;
    private String nickname;
    private String time;

    public ResApplyItem() {
    }

    /**
     * This is the only way to set the type, since there is no setter, so a row's type is fixed
     * once it is built.
     */
    public ResApplyItem(int type) {
        this.itemType = type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getRecid() {
        return recid;
    }

    public void setRecid(int recid) {
        this.recid = recid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
