package com.brivono.aprotect.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * WeChat starts the screen and the SDK hands its response to onResp; the SDK refuses an intent that the real
     * WeChat app did not sign, so the response is handed over as the SDK would.
     */
    private WXPayEntryActivity answer(BaseResp resp) {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        activity.onResp(resp);
        return activity;
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void payResultsAreShownAndCloseTheScreen() {
        assertTrue(answer(pay(0)).isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(answer(pay(-2)).isFinishing());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(answer(pay(-1)).isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherResponsesLeaveTheScreenOpen() {
        assertFalse(answer(new SendAuth.Resp()).isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
