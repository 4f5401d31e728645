/*
 * Pairs a position index with an image resource id. The constructor sets both through the setters,
 * and nothing checks either value.
 */
package com.brivono.aprotect.model;

public class LaunchImage {
    private int index;

    private int imageResource;

    public LaunchImage(int index, int imageResource) {
        this.setImageResource(imageResource);
        this.setIndex(index);
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getIndex() {
        return index;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
