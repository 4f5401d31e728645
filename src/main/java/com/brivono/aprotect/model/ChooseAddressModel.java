/*
 * List row for an address choice, with title, subtitle, coordinates and a selection flag.
 * getItemType returns Type, which defaults to ItemCell (1), so a multi-type adapter can pick the
 * row layout.
 */
package com.brivono.aprotect.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseAddressModel implements MultiItemEntity {

    public final static int ItemCell = 1;
    public int Type = ItemCell;

    public String title;
    public String subtitle;

    public boolean isSelected;

    public double lat;

    public ChooseAddressModel() {
    }

    public ChooseAddressModel(int type) {
        this.Type = type;
    }

    public double lng;

    @Override
    public int getItemType() {
        return Type;
    }
}
