/*
 * Exercises the VIP unlock screen. Products load from the backend into its adapter, one row starts
 * selected, and tapping a row moves the radio selection. The pay button opens a dialog whose list
 * offers the pay methods. The tests read the backend's order records through state() to see which
 * channel and product each trade was created with, and check that an unpaid order grants nothing.
 */
package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class UnlockActivityTest extends BackendTest {
    private static View row(UnlockActivity unlock, int position) {
        return row(unlock.recyclerView, position);
    }

    /**
     * Reads the radio button inside a product row; after a row tap only that row is checked.
     */
    private static boolean selected(UnlockActivity unlock, int position) {
        return ((RadioButton) row(unlock, position).findViewById(R.id.payment_selected)).isChecked();
    }

    /**
     * Depth-first search of a view tree that returns the first ListView found, or null when there
     * is none; used to reach the pay-method list inside the dialog's window.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps pay and answers the pay-method list. */
    private static ListView pay(UnlockActivity unlock) {
        unlock.findViewById(R.id.btn_pay).performClick();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void unlockSelectsAProductAndHandsEachTradeToItsPaySdk() throws Exception {
        login("13800000001", "123456");
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, openMeRow(0)).setup().get();
        // Products arrive from the backend, so the adapter stays null until the reply lands.
        waitFor(() -> unlock.adapter != null);
        assertEquals(3, unlock.adapter.getItemCount());
        // With the products as the backend starts them, row 1 is preselected; the second test
        // clears every recommend flag and row 0 is chosen instead, so the initial choice follows
        // that flag.
        assertTrue(selected(unlock, 1));
        row(unlock, 2).performClick();
        assertEquals(2, unlock.selectedIndex);
        assertTrue(selected(unlock, 2));
        assertFalse(selected(unlock, 1));

        ListView methods = pay(unlock);
        // Positions 1 and 2 of the pay list are the two methods, and performItemClick below uses
        // the same positions.
        assertEquals("Alipay", methods.getAdapter().getItem(1));
        assertEquals("WeChat Pay", methods.getAdapter().getItem(2));
        methods.performItemClick(null, 1, 1);
        waitFor(() -> !ShadowLog.getLogsForTag("payResult").isEmpty());
        // The Alipay trade must not report 9000 in its payResult log, yet its order stays recorded
        // in the backend.
        assertNotEquals("9000", ShadowLog.getLogsForTag("payResult").get(0).msg);
        pay(unlock).performItemClick(null, 2, 2);
        // Two getOrderInfoSuccess entries mean both orders were created, the WeChat one after the
        // Alipay one.
        waitFor(() -> ShadowLog.getLogsForTag("getOrderInfoSuccess:").size() == 2);

        State state = state();
        assertEquals("alipay", state.orders.get(0).channel);
        assertEquals("wxpay", state.orders.get(1).channel);
        assertEquals("vip_year", state.orders.get(1).proId);
        assertEquals("unpaid", state.orders.get(1).status);
        // An unpaid order leaves vipUntil at 0 and the local VIP flag false, shows no
        // payment-success toast, and keeps the screen open.
        assertEquals(0, state.byPhone("13800000001").vipUntil);
        assertFalse(UserManager.getInstance().isIsvip());
        assertFalse(ShadowToast.showedToast("支付成功"));
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void payNeedsALoginWithoutARecommendationTheFirstIsChosenAndFailedTradesShow() throws Exception {
        UnlockActivity loggedOut = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // Logged out, pay opens LoginActivity instead of the method dialog.
        loggedOut.findViewById(R.id.btn_pay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        for (State.Product product : state().products) {
            product.recommend = false;
        }
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        waitFor(() -> unlock.adapter != null);
        assertEquals(0, unlock.selectedIndex);
        assertTrue(selected(unlock, 0));
        // Clearing the products after the screen loaded makes the backend refuse the order; its
        // message is shown as a toast and no order is recorded.
        state().products.clear();
        pay(unlock).performItemClick(null, 1, 1);
        waitFor(() -> "no such product".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state().orders.isEmpty());
    }
}
