/*
 * List row for choosing a friend, keyed by cid, with name, phone, avatar and a selection flag.
 * getItemType returns Type, which is ItemCell (1) unless the int constructor sets another value.
 */
package com.brivono.aprotect.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseFriendModel implements MultiItemEntity {

    public final static int ItemCell = 1;
    public String cid;
    public String nickname;

    public String phone;

    public boolean isSelected;
    public String headicon;

    public int Type = ItemCell;

    public ChooseFriendModel() {
    }

    public ChooseFriendModel(int type) {
        this.Type = type;
    }

    @Override
    public int getItemType() {
        return Type;
    }
}
