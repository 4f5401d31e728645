/*
 * Checks that UserManager keeps the token, cid and VIP expiry through clear(), and that
 * ApiClient.signOut empties them, posts eb_load_user_info and opens the login screen. Screen is an
 * EventBus subscriber that records the last message it receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.Login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    public static class Screen {
        String message;

        @Subscribe
        public void getEventBus(MessageEvent event) {
            message = event.getMessage();
        }
    }

    @Test
    public void theSessionIsStoredAndSignOutForgetsIt() {
        // clear() first gives a known start; the second clear() below shows these three values
        // survive it.
        UserManager.getInstance().clear();
        UserManager.getInstance().setToken("t1");
        UserManager.getInstance().setCid("7");
        UserManager.getInstance().setVip_expired_at(1700000000L);
        UserManager.getInstance().clear();
        assertEquals("t1", UserManager.getInstance().getToken());
        assertEquals("7", UserManager.getInstance().getCid());
        assertEquals(1700000000L, UserManager.getInstance().getVip_expired_at());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        try {
            ApiClient.signOut(activity);
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        assertEquals("", UserManager.getInstance().getToken());
        assertEquals("", UserManager.getInstance().getCid());
        assertEquals(-1L, UserManager.getInstance().getVip_expired_at());
        assertEquals("eb_load_user_info", screen.message);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
