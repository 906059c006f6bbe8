/*
 * Shows the key tab. On view creation it pads the title bar below the status bar, binds the
 * toolbar buttons to their screens, builds a three-column key grid over the keys list and starts a
 * GET for all keys. The fragment stays on the default EventBus from onCreate to onDestroy, which
 * is longer than its view lives. So the load callbacks and the event handler first check getView()
 * and drop the work when the view is gone. Room-change and refresh events reread the stored room
 * name and request the keys again, and the empty label follows the list size after each reply.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.DoorKey;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uikeys.AllKeysActivity;
import com.brimetix.littlesnail.uikeys.NoticeListActivity;
import com.brimetix.littlesnail.uikeys.QRCodeActivity;
import com.yanzhenjie.permission.Permission;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The key tab: the room name, the doors the account holds keys for (tap one to open it), and the
 * ways to the QR scanner, the notices, all keys and the door cameras. Its host must be a
 * BaseActivity.
 */
public class KeyFragment extends Fragment {

    /**
     * The lock value of the last fresh data MainActivity applied.
     */
    public static int lockValue;

    private TextView roomText;
    private TextView emptyText;
    /**
     * Cleared and refilled in place by loadKeys, never replaced, because this same list object is
     * the one onCreateView passes to keyGrid.
     */
    private final List<DoorKey> keys = new ArrayList<>();
    private CommonAdapter<DoorKey> adapter;

    public static KeyFragment newInstance() {
        return new KeyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key, container, false);
        View title = view.findViewById(R.id.layout_title);
        // Adds the status bar height to the title's existing top padding so its content starts
        // below the status bar; this cast needs the host to be a BaseActivity.
        title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + ((BaseActivity) getActivity()).getStatusBarHeight(),
                title.getPaddingRight(), title.getPaddingBottom());
        roomText = view.findViewById(R.id.text_room);
        emptyText = view.findViewById(R.id.text_empty);
        view.findViewById(R.id.img_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
        view.findViewById(R.id.img_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
            }
        });
        view.findViewById(R.id.text_all_keys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AllKeysActivity.class));
            }
        });
        view.findViewById(R.id.text_cctv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CCTVListActivity.class));
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recy_keys);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = AllKeysActivity.keyGrid((BaseActivity) getActivity(), keys);
        recyclerView.setAdapter(adapter);
        // The room name is filled from storage at once, but the keys arrive later through the
        // loadKeys callback, so the grid starts empty.
        showRoom();
        loadKeys();
        return view;
    }

    private void showRoom() {
        // Reads the stored default room name; with nothing stored the label is set to an empty
        // string.
        roomText.setText((String) LSSpUtil.get("def_room_name", ""));
    }

    /**
     * The scanner needs the camera; without it the permission is asked for first.
     */
    private void openScanner() {
        // With camera permission already held the scanner opens at once; otherwise it opens only
        // from the grant callback, so a denial leaves the user on this tab.
        if (ZGPermissionUtil.hasPermissions(getActivity(), Permission.Group.CAMERA)) {
            startActivity(new Intent(getActivity(), QRCodeActivity.class));
            return;
        }
        PermissionHelper.getInstance().requestPermission(getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                startActivity(new Intent(getActivity(), QRCodeActivity.class));
            }
        });
    }

    private void loadKeys() {
        // Without a BaseActivity host there is no request helper, so the call is skipped and the
        // list keeps what it had.
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) getActivity()).requestGet(UrlConstants.getUrlKeyAll(), new HashMap<String, String>(), new HttpCallBack<List<DoorKey>>() {
            @Override
            public void onSuccess(Object tag, int code, List<DoorKey> data) {
                // The reply can arrive after the view is destroyed; the adapter and label would
                // then belong to a discarded view, so the result is dropped.
                if (getView() == null) {
                    return;
                }
                keys.clear();
                // A null body is treated like an empty one: the list ends empty and the empty
                // label shows.
                if (data != null) {
                    keys.addAll(data);
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                if (getView() == null) {
                    return;
                }
                // On failure the previous keys stay on screen, and the empty label shows only if
                // the list was already empty.
                emptyText.setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A room change (12001) or a successful refresh (10003 true) reloads the room name and keys.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        // Events that arrive while no view exists are ignored; onCreateView loads the room and
        // keys itself when the view is made again.
        if (getView() == null) {
            return;
        }
        switch (event.getCode()) {
            case ZgUIEventConstants.EVENT_REFRESH_SERVICE_TITLE:
                showRoom();
                loadKeys();
                break;
            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH:
                // Only a refresh event whose data is Boolean TRUE reloads; false, null or any
                // other payload is ignored.
                if (Boolean.TRUE.equals(event.getData())) {
                    showRoom();
                    loadKeys();
                }
                break;
        }
    }
}
