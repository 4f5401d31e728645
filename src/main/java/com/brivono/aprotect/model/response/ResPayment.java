/*
 * One product: pro_id, name, price and a recommend flag. price is a String, so this class does no
 * arithmetic or formatting on it, and the boolean getter is getRecommend rather than isRecommend.
 */
package com.brivono.aprotect.model.response;

public class ResPayment {
    private boolean recommend;
    private String pro_id;
    private String name;
    private String price;

    public boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
