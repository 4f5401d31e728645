package com.brivono.aprotect.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResMyCarePeople;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.MyCarePeopleFragment;

public class SearchActivityTest extends BackendTest {
    private MainActivity main;
    private MyCarePeopleFragment careTab;

    /** Dad, VIP, with his care list loaded. */
    private void start() throws Exception {
        makeVip("13800000001");
        login("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        careTab = (MyCarePeopleFragment) main.fragments[0];
        waitFor(() -> careTab.visiblePeople.size() == 3);
    }

    private List<String> names() {
        return careTab.visiblePeople.stream().map(ResMyCarePeople::getNickname).collect(Collectors.toList());
    }

    /** Focuses the care list's search field and opens the search screen it starts. */
    private SearchActivity openSearch() {
        careTab.searchInput.requestFocus();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void type(SearchActivity search, String text, int rows) {
        search.searchText.setText(text);
        waitFor(() -> search.adapter.getCount() == rows);
    }

    private void returnTo(SearchActivity search) {
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> true);
    }

    @Test
    public void searchFiltersTheCareListUntilCleared() throws Exception {
        start();
        SearchActivity search = openSearch();
        type(search, "wi", 1);
        shadowOf(search.listView).performItemClick(0);
        returnTo(search);
        assertEquals(Arrays.asList("Dad", "Wife"), names());

        search = openSearch();
        type(search, "SON", 1);
        search.findViewById(R.id.btn_search).performClick();
        returnTo(search);
        assertEquals(Arrays.asList("Dad", "Son"), names());

        // the clear icon at the right end of the field shows all again, without opening the search
        shadowOf(main).clearNextStartedActivities();
        tap(careTab.searchInput, careTab.searchInput.getWidth() - careTab.searchInput.getPaddingRight() - 1);
        assertEquals(Arrays.asList("Dad", "Wife", "Son"), names());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // with no clear icon showing, a tap at its place keeps the text
        tap(careTab.searchInput, 10);
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        search.searchText.requestFocus();
        type(search, "wi", 1);
        // focus moves on to the search button, as the keyboard's next key does
        search.findViewById(R.id.btn_search).requestFocus();
        tap(search.searchText, search.searchText.getWidth() - search.searchText.getPaddingRight() - 1);
        assertEquals("wi", search.searchText.getText().toString());
    }

    private static void tap(View view, int x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private List<String> filter(String text, int fuzzySearch) {
        careTab.searchInput.setText(text);
        careTab.fuzzySearch = fuzzySearch;
        careTab.refreshList(main);
        return names();
    }

    @Test
    public void filteringRules() throws Exception {
        start();
        // a chosen phone matches whole phones only; typed text parts of phones or nicknames in any case
        assertEquals(Arrays.asList("Dad"), filter("1380000000", 0));
        assertEquals(Arrays.asList("Dad", "Son"), filter("13800000003", 0));
        assertEquals(Arrays.asList("Dad", "Son"), filter("0003", 1));
        assertEquals(Arrays.asList("Dad", "Wife"), filter("wIFe", 1));
        // the search screen lists the saved people matching the typed phone or nickname part
        SearchActivity search = openSearch();
        assertEquals(2, search.adapter.getCount());
        type(search, "0002", 1);
        type(search, "nobody", 0);
        type(search, "", 2);
    }
}
