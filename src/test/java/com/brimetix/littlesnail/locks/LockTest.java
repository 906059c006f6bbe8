/*
 * Seeds lock accounts and lock logs through admin requests, logs in, and checks lock lists and a
 * lock's open records by their row counts. admin returns the "data" object of a response, and list
 * waits for an exact adapter count and then asserts it. The records test is ordered: logs are
 * seeded before login, the records are paged, reopened, and then loaded twice at once before
 * paging again.
 */
package com.brimetix.littlesnail.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.DoorLockActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.fenlanor.bluetoothlock.locks.OpenDoorRecordActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;


import org.junit.Test;

/** The lock tabs, the door-lock manager and a lock's open records read from the (stand-in) lock. */
public class LockTest extends AppTest {
    private static final String PHONE = "13800006666";

    private JSONObject admin(String query) throws Exception {
        return JSONObject.parseObject(request("GET", "/admin/" + query)).getJSONObject("data");
    }

    private RecyclerView list(Activity a, int id, int count) throws Exception {
        RecyclerView rv = a.findViewById(id);
        // The adapter is checked for null before its count, because the list may have no adapter
        // yet.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // If the wait ends without reaching the count, this reports the expected and the actual
        // numbers.
        assertEquals(count, rv.getAdapter().getItemCount());
        return rv;
    }

    @Test
    public void lockAccountGetsLockTabs() throws Exception {
        // Both calls pass lock=1, one with role=normal, and with them in place the list shows one
        // lock. After the call without either, it shows three.
        admin("lock?phone=" + PHONE + "&role=normal&lock=1");
        admin("lock?phone=" + PHONE + "&lock=1");
        logIn(PHONE);
        list(start(MainActivity.class), R.id.recy_locks, 1); // one-lock pages: the normal locks
        admin("lock?phone=" + PHONE);
        list(start(MainActivity.class), R.id.recy_locks, 3); // several: all of them
    }

    @Test
    public void managerOpensRecordsReadFromTheLock() throws Exception {
        // The mac of the account's lock addresses the log entries seeded below.
        String mac = admin("lock?phone=" + PHONE).getString("lock_mac");
        long day = 1700000000000L;
        admin("locklog?mac=" + mac + "&type=4&password=123456&time=" + day);
        admin("locklog?mac=" + mac + "&type=7&time=" + day); // not an opening: not uploaded
        // Eleven type-20 entries one day later, a minute apart, together with the type-4 entry
        // make 12 uploads, so the first page shows 10 and load-more brings the total to 12.
        for (int i = 1; i <= 11; i++) admin("locklog?mac=" + mac + "&type=20&time=" + (day + 86400000L + i * 60000L));
        logIn(PHONE);
        LockFragments.openDoorLockManager(1, start(MainActivity.class));
        Intent manager = nextStarted();
        while (!manager.getComponent().getClassName().equals(DoorLockActivity.class.getName())) manager = nextStarted();
        DoorLockActivity door = start(DoorLockActivity.class, manager);
        RecyclerView locks = list(door, R.id.recy_locks, 1);
        locks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted();
        assertEquals(OpenDoorRecordActivity.class.getName(), open.getComponent().getClassName());

        OpenDoorRecordActivity records = start(OpenDoorRecordActivity.class, open);
        RecyclerView rv = list(records, R.id.recy_doorlockmanager, 10); // a page of 12 uploads, newest first
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // Newest first, so row 0 is the last type-20 entry.
        assertTrue(((TextView) first.findViewById(R.id.text_msg)).getText().toString().endsWith("指纹开门"));
        assertEquals(PHONE, ((TextView) first.findViewById(R.id.text_name)).getText()); // the password was for its own entry
        ((SmartRefreshLayout) records.findViewById(R.id.refresh)).autoLoadMore();
        list(records, R.id.recy_doorlockmanager, 12);

        // The lock hands its log over once: opening the records again uploads nothing twice.
        records = start(OpenDoorRecordActivity.class, open);
        rv = list(records, R.id.recy_doorlockmanager, 10);
        // Gives any log sync time to run, and the count staying at 10 shows that nothing was
        // uploaded twice.
        pass(500);
        assertEquals(10, rv.getAdapter().getItemCount());
        // Two page-1 loads at once (the first load and the reload after the log sync): load-more still asks for page 2.
        records.loadRecords(false, true, 1);
        records.loadRecords(false, true, 1);
        // Waits a full second of wall-clock time so both page-1 loads settle before load-more.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        ((SmartRefreshLayout) records.findViewById(R.id.refresh)).autoLoadMore();
        list(records, R.id.recy_doorlockmanager, 12);
    }
}
