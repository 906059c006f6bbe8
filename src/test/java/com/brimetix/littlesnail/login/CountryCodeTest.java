/*
 * Runs the country-code screen on a small screen, checks the first row's letter and code, taps the
 * side bar to jump the list, and catches the chosen code on EventBus. The test is registered as a
 * subscriber only around the click, and every posted EventBusBean is collected for the checks that
 * follow.
 */
package com.brimetix.littlesnail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.fenlanor.core.http.EventBusBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * On a 320x240dp screen only part of the five rows is visible, which the visible-position checks
 * below depend on.
 */
@Config(qualifiers = "w320dp-h240dp")
/** The country-code screen: the stand-in's codes under their letters, the side bar, the choice handed back. */
public class CountryCodeTest extends AppTest {
    private final List<EventBusBean> events = new ArrayList<>();

    /**
     * Collects every EventBusBean posted while the test is registered.
     */
    @Subscribe
    public void onEvent(EventBusBean e) {
        events.add(e);
    }

    @Test
    public void listsCodesByLetterJumpsAndHandsTheChoiceBack() throws Exception {
        CountryCodeActivity screen = start(CountryCodeActivity.class);
        RecyclerView list = screen.findViewById(R.id.recy_country);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        View first = list.getChildAt(0);
        assertEquals("M", ((TextView) first.findViewById(R.id.text_type)).getText().toString());
        assertEquals("+60", ((TextView) first.findViewById(R.id.text_code)).getText().toString());
        // The second row's letter view is gone, so only the first row here shows a header.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.text_type).getVisibility());

        View bar = screen.findViewById(R.id.side_bar);
        float item = 18 * screen.getResources().getDisplayMetrics().density;
        // The three 18dp letters are taken as centred in the bar, and y is the middle of the third
        // one: with a 200px bar at density 1, y = (200 - 54) / 2 + 45 = 118.
        float y = (bar.getHeight() - item * 3) / 2f + item * 2.5f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        pass(100);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // The jump moves the first visible row past 0, but no further than 3.
        assertTrue(rows.findFirstVisibleItemPosition() > 0 && rows.findFirstVisibleItemPosition() <= 3);
        assertTrue(rows.findLastVisibleItemPosition() >= 3);

        // Registration is undone in finally, so a failing click does not leave the test subscribed
        // for later tests.
        EventBus.getDefault().register(this);
        try {
            first.findViewById(R.id.layout_country).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The first event carries code 10011, with the tapped row's number (60) as its data.
        assertEquals(10011, events.get(0).getCode());
        assertEquals(60, events.get(0).getData());
        assertTrue(screen.isFinishing());
    }
}
