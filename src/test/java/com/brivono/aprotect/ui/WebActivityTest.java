/*
 * Collects the five intents that open WebActivity: two from the Me tab, two from the settings
 * screen and one from the unlock screen's clause link. It then builds a WebActivity from each
 * intent. For every page it checks the URL extra, the title, the text zoom, and that the loaded
 * URL points at the local backend, whose server must answer 200 for that path.
 */
package com.brivono.aprotect.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.ui.UserCenter.SettingsActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.UserCenterFragment;

public class WebActivityTest extends BackendTest {
    /** Taps the list row and answers the screen it started. */
    private static Intent tap(Activity screen, RecyclerView list, int position) {
        row(list, position).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theGuideTermsAgreementsAndPrivacyPagesOpenFromTheirScreens() throws Exception {
        login("13800000001", "123456");
        UserCenterFragment me = openMeTab();
        MainActivity main = (MainActivity) me.getActivity();
        List<Intent> pages = new ArrayList<>();
        pages.add(tap(main, me.recyclerView, 4));
        pages.add(tap(main, me.recyclerView, 6));
        // Row 7 of the Me tab starts settings, whose rows 0 and 1 open pages of their own.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tap(main, me.recyclerView, 7)).setup().get();
        pages.add(tap(settings, settings.recyclerView, 0));
        pages.add(tap(settings, settings.recyclerView, 1));
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, tap(main, me.recyclerView, 0)).setup().get();
        TextView clause = unlock.findViewById(R.id.tv_clause);
        ((Spanned) clause.getText()).getSpans(0, clause.length(), ClickableSpan.class)[0].onClick(clause);
        pages.add(shadowOf(unlock).getNextStartedActivity());

        // Each entry holds the expected URL extra, the title, and the text zoom percent; only the
        // user guide uses 100.
        String[][] expected = {
                {"https://app.example/html/user_guide.html", "User guide", "100"},
                {"https://app.example/html/user_service.html", "Terms of service", "180"},
                {"https://api.example/html/user_protocal.html", "User agreement", "180"},
                {"https://api.example/html/privacy_agreement.html", "Privacy policy", "180"},
                {"https://api.example/html/payment_agreement.html", "Payment agreement", "180"}};
        for (int i = 0; i < expected.length; i++) {
            Intent page = pages.get(i);
            assertEquals(expected[i][0], page.getStringExtra("URL"));
            WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            assertEquals(expected[i][1], ((TextView) web.findViewById(R.id.web_title)).getText().toString());
            assertEquals(Integer.parseInt(expected[i][2]), web.webView.getSettings().getTextZoom());
            // the placeholder host is replaced by the backend's, whose page is there
            String loaded = shadowOf(web.webView).getLastLoadedUrl();
            assertEquals("http://127.0.0.1:18765" + expected[i][0].substring(expected[i][0].indexOf("/html/")), loaded);
            // Opens a real HTTP connection to the local server, so the page must exist there, not
            // merely be requested.
            assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
        }
    }
}
