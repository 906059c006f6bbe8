/*
 * initData builds the adapter over the shared rooms list, and initListener then loads the rooms
 * into that same list and refreshes the view. The adapter must exist before the request returns.
 * Whether a row is the default is read from the stored "def_room_uid" preference each time, not
 * from the server data. Both the load request and the default-change request show the loading
 * indicator and dismiss it on success and on failure.
 */
package com.brimetix.littlesnail.uiservice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换房间: the account's rooms (/user/room), the default one marked. Tapping another room makes
 * it the default (/user/defroom/<uid>), asks the home screen to reload its data (10002) and
 * closes.
 */
public class ChangeRoomAndRenewActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private CommonAdapter<RoomBean> adapter;
    /**
     * This list is the adapter's data. It is cleared and refilled in place rather than replaced,
     * so the adapter keeps seeing the current rows.
     */
    private final List<RoomBean> rooms = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_room);
        setTitleText(getResString(R.string.change_room_title));
    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_room);
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<RoomBean>(this, R.layout.item_change_room, rooms) {
            @Override
            protected void convert(ViewHolder holder, RoomBean room, int position) {
                TextView nameText = holder.getView(R.id.text_room_name);
                TextView defaultText = holder.getView(R.id.text_room_default);
                nameText.setText(roomName(room));
                // The mark reflects the preference at bind time, so it only changes when the row
                // is rebound.
                defaultText.setVisibility(isDefault(room) ? View.VISIBLE : View.GONE);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                RoomBean room = rooms.get(position);
                // Tapping the room that is already the default sends no request and leaves the
                // screen open.
                if (!isDefault(room)) {
                    setDefaultRoom(room);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        LoadingUtil.show(this);
        requestGet(UrlConstants.getUrlServiceGetRoom(), new HashMap<String, String>(), new HttpCallBack<List<RoomBean>>() {
            @Override
            public void onSuccess(Object tag, int code, List<RoomBean> list) {
                LoadingUtil.dismiss();
                rooms.clear();
                // A null list is treated as empty, which shows the empty text.
                if (list != null) {
                    rooms.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // The empty text is set on success because onFail reuses the same view for the
                // error message.
                emptyText.setText(R.string.change_room_empty);
                emptyText.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingUtil.dismiss();
                emptyText.setText(message);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setDefaultRoom(RoomBean room) {
        LoadingUtil.show(this);
        // The room uid is appended to the base URL as a path segment, and the parameter map is
        // empty.
        requestPut(UrlConstants.getUrlServiceDefRoom() + room.getUid(), new HashMap<String, String>(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String result) {
                LoadingUtil.dismiss();
                // The event is posted before finish, so listeners on the default EventBus are told
                // to reload the home data even as this screen closes.
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA, ""));
                showToast(getResString(R.string.change_room_success));
                finish();
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingUtil.dismiss();
                showToast(message);
            }
        });
    }

    private boolean isDefault(RoomBean room) {
        // TextUtils.equals handles null, so a room with a null uid never matches the stored value,
        // which is an empty string when unset.
        return TextUtils.equals(room.getUid(), (String) LSSpUtil.get("def_room_uid", ""));
    }

    private static String roomName(RoomBean room) {
        // The project, building and room names are joined with no separator, and each null part
        // counts as empty. "A", "3栋" and null give "A3栋".
        return text(room.getProject_name()) + text(room.getBuilding_name()) + text(room.getRoom_name());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
