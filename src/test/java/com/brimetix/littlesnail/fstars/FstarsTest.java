/*
 * Drives the fstars screens through their views and checks each outcome by the intent it starts,
 * not by a screen actually opening. touch sends a synthetic gesture, tapSlot works out where the
 * dial draws a slot's icon and taps it there, and nextScreen turns the next started intent into
 * one comparable string. The dial test depends on call order: after three swipes on the arc, the
 * same slots open a different set of items.
 */
package com.brimetix.littlesnail.fstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.MainActivity;
import com.fenlanor.core.utils.AppUtils;

import org.junit.Test;

/** The fstars screens, started by their intents: their login, the dial home, cars and the empty page. */
public class FstarsTest extends AppTest {
    /**
     * All events share the down time t, and the move is sent only when toX differs from x. So
     * touch(v, x, y, x) is a plain tap, while a different toX is a horizontal swipe that ends at
     * toX.
     */
    private static void touch(View v, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Taps the dial's slot (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) where it draws its icon. */
    private static void tapSlot(View dial, int slot) {
        // The dial is drawn once into a throwaway bitmap the size of the view and the result is
        // discarded, so only what drawing leaves in the view matters before the tap.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap icon = BitmapFactory.decodeResource(dial.getResources(), R.mipmap.liubianxing);
        // spoke is r/√2, where r is 50dp in pixels: if r is 100px, spoke is about 70.7.
        float spoke = (float) Math.sqrt(Math.pow(AppUtils.dp2px(50f), 2) / 2);
        // Even slots go left of centre and odd slots go right, by three spokes plus half the icon
        // width. With a 600px width and a 60px icon, slot 3 lands at x = 300 + 212.1 + 30 = 542.1.
        // The integer halving of the width drops the half pixel on odd widths.
        float x = dial.getWidth() / 2 + (slot % 2 == 0 ? -1 : 1) * (spoke * 3 + icon.getWidth() / 2f);
        // Slots 0 and 1 sit two spokes above the centre, and slots 2 and 3 sit two spokes below it
        // (about 141px for the example above).
        float y = dial.getHeight() / 2 + (slot < 2 ? -2 : 2) * spoke;
        touch(dial, x, y, x);
    }

    private String nextScreen() {
        Intent i = nextStarted();
        // Gives null when nothing was started, otherwise the class name with ":" and the title
        // appended when the intent carries one.
        return i == null ? null : i.getComponent().getClassName() + (i.hasExtra("title") ? ":" + i.getStringExtra("title") : "");
    }

    @Test
    public void fsLoginReachesTheDialHome() throws Exception {
        FsLoginActivity login = start(FsLoginActivity.class);
        EditText phone = login.findViewById(R.id.ed_login_phone);
        type(login, R.id.ed_login_phone, "13800");
        phone.append(" "); // a space typed at the end is dropped
        // The field regroups the five digits with a space after the third.
        assertEquals("138 00", phone.getText().toString());
        type(login, R.id.ed_login_phone, "13800005555");
        tap(login, R.id.text_login_get_code);
        // Polls until the server has an SMS for the number, whose text is then typed as the code.
        waitFor(() -> server.lastSms("13800005555") != null);
        type(login, R.id.ed_login_pwd, server.lastSms("13800005555"));
        tap(login, R.id.btn_login);
        // The login screen finishes itself, and the home screen is the next one started.
        waitFor(login::isFinishing);
        assertEquals(FsHomeActivity.class.getName(), nextScreen());
    }

    @Test
    public void dialItemsOpenTheirScreensAndTheArcChangesThem() throws Exception {
        FsHomeActivity home = start(FsHomeActivity.class);
        View dial = home.findViewById(R.id.fs_dial_view);
        // Before any swipe, slots 0, 1 and 3 each open a different screen, and slot 3 also passes
        // a title.
        tapSlot(dial, 0);
        assertEquals(MainActivity.class.getName(), nextScreen());
        tapSlot(dial, 1);
        assertEquals(CarManagerActivity.class.getName(), nextScreen());
        tapSlot(dial, 3);
        assertEquals(FsEmptyWaitActivity.class.getName() + ":信息识别", nextScreen());

        View arc = home.findViewById(R.id.slidingview);
        // Three swipes from 10% to 90% of the arc's width, at 80% of its height, move the dial on
        // to the category checked below.
        for (int i = 0; i < 3; i++) touch(arc, arc.getWidth() * 0.1f, arc.getHeight() * 0.8f, arc.getWidth() * 0.9f);
        tapSlot(dial, 0);
        assertEquals(FsEmptyWaitActivity.class.getName() + ":周边服务", nextScreen());
        // Category 0 has two items: the top-right slot is empty and opens nothing, the bottom-right one is item 1.
        tapSlot(dial, 1);
        assertNull(nextScreen());
        tapSlot(dial, 3);
        assertEquals(FsEmptyWaitActivity.class.getName() + ":家政服务", nextScreen());
    }

    @Test
    public void carRowsAndTheEmptyPageShowTheirTitles() throws Exception {
        CarManagerActivity cars = start(CarManagerActivity.class);
        tap(cars, R.id.layout_mycar_number);
        // The row's intent is reused to start the plate screen, so the title it carries must show
        // there.
        Intent row = nextStarted();
        assertEquals("我的车牌", row.getStringExtra("title"));
        MyCarNumberActivity number = start(MyCarNumberActivity.class, row);
        assertTrue(texts(number).contains("我的车牌"));

        FsEmptyWaitActivity empty = start(FsEmptyWaitActivity.class,
                new Intent(app, FsEmptyWaitActivity.class).putExtra("title", "充电桩"));
        assertTrue(texts(empty).contains("充电桩"));
        assertTrue(((TextView) empty.findViewById(R.id.tv_msg)).getText().toString().startsWith("敬请期待"));
    }

    /**
     * Joins the text of every TextView in the window's view tree, depth first, each followed by
     * '|', so contains() checks whether a string is shown anywhere on screen.
     */
    private static String texts(android.app.Activity a) {
        StringBuilder out = new StringBuilder();
        collect(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
