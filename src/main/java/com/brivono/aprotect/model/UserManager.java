/*
 * Lazily created singleton holding the signed-in user's profile. Token, cid and VIP expiry are
 * written through to SpHelper, so they survive a restart, and getToken and getCid fall back to the
 * stored copy when the field is empty. The other fields live only in memory. Login and user
 * responses are copied in through two chained setters, and isLogin treats any non-empty token as a
 * session.
 */
package com.brivono.aprotect.model;

import android.text.TextUtils;
import android.util.Log;

import com.brivono.aprotect.model.response.ResLogin;
import com.brivono.aprotect.model.response.ResUser;
import com.qq.gdt.action.GDTAction;

import unnamed.AppConfig;
import unnamed.SpHelper;

public class UserManager {

    private static UserManager mInstance = null;

    public static UserManager getInstance() {
        if (null == mInstance) {
            Log.e("UserManager重新创建: ", "");
            mInstance = new UserManager();
        }
        return mInstance;
    }

    private String cid;
    private String nickname;
    private String phone;
    private boolean isvip;

    /**
     * Parses the stored string with Long.parseLong; with nothing stored, the default "-1" gives
     * -1.
     */
    public long getVip_expired_at() {
        // always re-read the stored value
        vip_expired_at=Long.parseLong( SpHelper.getInstance().getString(
                "sp_vip_expired_at", "-1"));
        return vip_expired_at;
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;

        // Stored as a decimal string, so 0 becomes "0", which is the form the getter parses.
        SpHelper.getInstance().putString("sp_vip_expired_at", "" + vip_expired_at);
    }

    private long vip_expired_at;

    private String headicon;
    private int vip;

    public String getToken() {
        // isEmpty also covers null, so a fresh instance after clear() reloads the saved token.
        if(TextUtils.isEmpty(token))
        {
            token=SpHelper.getInstance().getString("sp_token","");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        SpHelper.getInstance().saveToken(token);
    }

    private String token;

    public String getCid() {
        if(TextUtils.isEmpty(cid))
        {
            cid = SpHelper.getInstance().getString("sp_cid", "");
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
        SpHelper.getInstance().putString("sp_cid", cid);
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public UserManager setUserManagerFromResLogin(ResLogin resLogin) {
        setCid(resLogin.getCid());
        setNickname(resLogin.getNickname());
        setPhone(resLogin.getPhone());
        setIsvip(resLogin.getIsvip());
        setVip_expired_at(resLogin.getVip_expired_at());
        setToken(resLogin.getToken());
        return this;
    }

    public UserManager setUserManagerFromResUser(ResUser resUser) {
        setCid(resUser.getCid());
        setNickname(resUser.getNickname());
        setPhone(resUser.getPhone());
        setIsvip(resUser.getIsvip());

            if (AppConfig.isDebug) {
                // Reads the stored expiry before it is overwritten below. A stored 0 and a
                // positive new value log PURCHASE. With nothing stored the getter returns -1, so
                // this check does not log.
                if (getVip_expired_at() == 0 && resUser.getVip_expired_at() > 0){
                    GDTAction.logAction("PURCHASE");
                }
            }

        setVip_expired_at(resUser.getVip_expired_at());
        setVip(resUser.getVip());
        // An empty token in the user response keeps the current one, whereas the login path always
        // sets it.
        if(!TextUtils.isEmpty(resUser.getToken()))
        {
            setToken(resUser.getToken());
        }
        setHeadicon(resUser.getHeadicon());
        return this;
    }

    public void clear() {
        // Drops only the static reference. The saved token, cid and expiry remain, so a new
        // instance still reports isLogin true when a token was saved.
        if (null != mInstance)
            mInstance = null;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }
}
