/*
 * Lists the account's door keys in a three-column grid and opens a door when a key is tapped.
 * initData builds the grid over the keys list and initListener loads it, so the adapter and the
 * empty label exist before the reply arrives. keyGrid and openDoor are static and take any
 * BaseActivity, so another page can reuse the same grid and open request with its own list.
 */
package com.brimetix.littlesnail.uikeys;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.DoorKey;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部钥匙：列出账号的所有钥匙，点击钥匙开对应的门
 */
public class AllKeysActivity extends BaseTitleActivity {

    private TextView emptyText;
    private RecyclerView recyclerView;

    private CommonAdapter<DoorKey> adapter;
    /**
     * Shared with the adapter and refilled in place, never replaced, so the adapter keeps seeing
     * it.
     */
    private List<DoorKey> keys = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_all_keys);
        setTitleText(getResString(R.string.all_keys));
    }

    @Override
    public void initData() {
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = keyGrid(this, keys);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        loadKeys();
    }

    /**
     * 获取全部钥匙
     */
    private void loadKeys() {
        LoadingUtil.show(this);
        // Sent empty; the request takes no parameters from the page.
        Map<String, String> params = new HashMap<>();
        requestGet(UrlConstants.getUrlKeyAll(), params, new HttpCallBack<List<DoorKey>>() {
            @Override
            public void onSuccess(Object tag, int code, List<DoorKey> data) {
                LoadingUtil.dismiss();
                // Cleared before refilling so a reload replaces the keys instead of appending; a
                // null list leaves it empty.
                keys.clear();
                if (data != null) {
                    keys.addAll(data);
                }
                adapter.notifyDataSetChanged();
                // An empty result shows the placeholder; a non-empty one hides it.
                if (keys.size() == 0) {
                    showEmptyView();
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingUtil.dismiss();
                showToast(msg);
                // On failure any keys already shown stay on screen; the placeholder appears only
                // if there were none.
                if (keys.size() == 0) {
                    showEmptyView();
                }
            }
        });
    }

    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getResString(R.string.no_keys));
        // Puts the icon above the text; the four ids are left, top, right and bottom, with 0
        // meaning none.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    /**
     * The grid of door keys, three a row; a tap opens that key's door. The key page shows the same grid.
     */
    public static CommonAdapter<DoorKey> keyGrid(final BaseActivity activity, List<DoorKey> keys) {
        return new CommonAdapter<DoorKey>(activity, R.layout.item_all_keys, keys) {
            @Override
            protected void convert(ViewHolder holder, final DoorKey key, int position) {
                holder.setText(R.id.text_name, key.getGate_name());
                // Every key gets the same background image.
                holder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_allkey_bg_1);
                RelativeLayout keyLayout = holder.getView(R.id.item_keys);
                keyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the gate guid captured for this bound key, not the row position.
                        openDoor(activity, key.getGate_guid());
                    }
                });
            }
        };
    }

    /**
     * 用门的guid开门
     */
    private static void openDoor(final BaseActivity activity, String guid) {
        LoadingUtil.show(activity);
        Map<String, String> params = new HashMap<>();
        params.put("gate_guid", guid);
        // POSTs gate_guid; success only shows a toast and does not reload the grid.
        activity.requestPost(UrlConstants.getUrlKeyOpen(), params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String data) {
                LoadingUtil.dismiss();
                activity.showToast(activity.getResString(R.string.key_open_success));
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingUtil.dismiss();
                activity.showToast(msg);
            }
        });
    }
}
