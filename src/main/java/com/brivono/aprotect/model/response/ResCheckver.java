/*
 * Bean with two strings, sms_msg and share_url; the snake_case names carry into the accessors, as
 * getSms_msg and getShare_url.
 */
package com.brivono.aprotect.model.response;

public class ResCheckver {
    private String sms_msg;
    private String share_url;

    public String getSms_msg() {
        return sms_msg;
    }

    public void setSms_msg(String sms_msg) {
        this.sms_msg = sms_msg;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
