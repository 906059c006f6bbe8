package com.brimetix.littlesnail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.brimetix.littlesnail.main.DoorLockActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.fenlanor.bluetoothlock.locks.OpenDoorRecordActivity;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The door-lock side of the home screen: the tab pages of an account that has locks but no room,
 * the lock manager reached from the service page, and the way into the home screen. The pages list
 * the account's locks (GET /userlock/all; the one-lock pages GET /userlock/normal); a tapped lock
 * opens its open records. Smart home is an outside module and is not in this build.
 */
public class LockFragments {

    private static LockFragments instance;
    private final List<LockPageFragment> pages = new ArrayList<>();

    public static synchronized LockFragments getInstance() {
        if (instance == null) {
            instance = new LockFragments();
        }
        return instance;
    }

    /**
     * Tab pages when the account has several locks and no room.
     */
    public static void addLockedFragments(List<Fragment> fragments) {
        fragments.add(new LockPageFragment());
    }

    /**
     * Tab pages when the account has one lock and no room.
     */
    public static void addSecureFragments(List<Fragment> fragments) {
        LockPageFragment page = new LockPageFragment();
        Bundle args = new Bundle();
        args.putString("url", UrlConstants.getUrlLockUserNormal());
        page.setArguments(args);
        fragments.add(page);
    }

    /**
     * Reloads the lock lists that are on screen (called when the network comes back).
     */
    public void refreshLocks(Context context) {
        for (LockPageFragment page : new ArrayList<>(pages)) {
            page.loadLocks();
        }
    }

    /**
     * The lock manager of the service page; lockCount is the lock count of the fresh data, which
     * the page reloads itself.
     */
    public static void openDoorLockManager(int lockCount, Activity activity) {
        activity.startActivity(new Intent(activity, DoorLockActivity.class));
    }

    public static void openSmartHome(Activity activity) {
        Toast.makeText(activity, R.string.smart_home_unavailable, Toast.LENGTH_SHORT).show();
    }

    public static void openMainPage(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * Lists the account's locks (the "url" argument, or all of them). Its host must be a BaseActivity (requests carry the login token).
     */
    public static class LockPageFragment extends Fragment {

        private final List<BluetoothLockBean> locks = new ArrayList<>();
        private CommonAdapter<BluetoothLockBean> adapter;
        private TextView emptyText;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_lock, container, false);
            View title = view.findViewById(R.id.tv_lock_title);
            title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + ((BaseActivity) getActivity()).getStatusBarHeight(),
                    title.getPaddingRight(), title.getPaddingBottom());
            emptyText = view.findViewById(R.id.text_empty);
            RecyclerView recyclerView = view.findViewById(R.id.recy_locks);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new CommonAdapter<BluetoothLockBean>(getActivity(), R.layout.item_lock, locks) {
                @Override
                protected void convert(ViewHolder holder, BluetoothLockBean item, int position) {
                    holder.setText(R.id.text_name, item.getLock_name());
                    holder.setText(R.id.text_room, item.getRoom_name());
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    startActivity(new Intent(getActivity(), OpenDoorRecordActivity.class).putExtra("key", locks.get(position)));
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recyclerView.setAdapter(adapter);
            getInstance().pages.add(this);
            loadLocks();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            getInstance().pages.remove(this);
        }

        void loadLocks() {
            if (!(getActivity() instanceof BaseActivity)) {
                return;
            }
            String url = getArguments() == null ? UrlConstants.getUrlLockUserAll() : getArguments().getString("url");
            ((BaseActivity) getActivity()).requestGet(url, new HashMap<String, String>(), new HttpCallBack<List<BluetoothLockBean>>() {
                @Override
                public void onSuccess(Object tag, int code, List<BluetoothLockBean> data) {
                    locks.clear();
                    if (data != null) {
                        locks.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(locks.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onFail(Object tag, int code, String msg) {
                    emptyText.setVisibility(locks.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
