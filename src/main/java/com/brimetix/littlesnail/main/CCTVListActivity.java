/*
 * Shows gate devices grouped under their group names in a pull-to-refresh list, and opens a live
 * view when a device is tapped. initData sets up the refresh layout. initListener then builds the
 * adapter over cctvList and makes the first request with a loading dialog; each later pull repeats
 * the request without the dialog. Each response refills cctvList in place, and the adapter holds
 * that same list, so notifyDataSetChanged is all it needs. dataLoaded records whether a non-empty
 * list has arrived, and it decides whether a failed request shows the empty message.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.others.ZGHLHeader;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.CCTVData;
import com.brimetix.littlesnail.main.beans.CCTVDevice;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCTVListActivity extends BaseTitleActivity {

    //加载相关
    private boolean dataLoaded = false;

    // group data
    private CommonAdapter<CCTVData> adapter;
    /**
     * The adapter is built over this exact instance, so it must be cleared and refilled, never
     * reassigned, or the list on screen would stop following new data.
     */
    private List<CCTVData> cctvList = new ArrayList<>();

    // ui
    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;
    private RecyclerView recyclerView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_cctv_list);
        setTitleText("门禁监控");
    }

    @Override
    public void initData() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // A user pull calls requestCctvList(false): no loading dialog is shown, and the callback
        // only closes the refresh header.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestCctvList(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60.0f);
    }

    @Override
    public void initListener() {
        // The adapter must exist before the request starts, because the callback calls
        // adapter.notifyDataSetChanged.
        initRecyclerView();
        requestCctvList(true);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter<CCTVData>(CCTVListActivity.this, R.layout.item_all_key_recycler_view, cctvList) {
            @Override
            protected void convert(ViewHolder helper, CCTVData item, int position) {
                bindGroup(helper, item, position);
            }
            // Every bind gives the group row a fresh three-column grid and a new inner adapter
            // over group.getChildren(), so a recycled row never shows the devices of the group it
            // held before.
            protected void bindGroup(ViewHolder helper, final CCTVData group, int position) {
                helper.setText(R.id.item_group_name, group.getName());
                RecyclerView recycler = (RecyclerView) helper.getView(R.id.item_group_recycler);
                recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
                recycler.setAdapter(new CommonAdapter<CCTVDevice>(mContext, R.layout.item_all_keys, group.getChildren()) {
                    @Override
                    protected void convert(ViewHolder helper, CCTVDevice item, int position) {
                        bindDevice(helper, item, position);
                    }
                    protected void bindDevice(ViewHolder helper, final CCTVDevice device, int position) {

                        helper.setText(R.id.text_name, device.getGate_name());

                        ImageView imgKey = helper.getView(R.id.img_key_bg);
                        imgKey.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));
                        RelativeLayout keysLayout = helper.getView(R.id.item_keys);

                        // group is captured along with device so that the live view receives the
                        // group name as its community extra.
                        keysLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 用guid打开
                                openCctvActivity(device.getGate_guid(),device.getGate_name(),group.getName());
                            }
                        });
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);


    }

    /**
     * Passes the device guid, the device name and the group name under the keys guid, name and
     * community.
     */
    private void openCctvActivity(String guid,String name,String community) {
        Intent i = new Intent(CCTVListActivity.this,CCTVActivity.class);
        i.putExtra("guid",guid);
        i.putExtra("community",community);
        i.putExtra("name",name);
        startActivity(i);
    }

    /**
     * useProgress is true only for the first load from initListener. It decides whether the shared
     * loading dialog is shown here and later dismissed in the callback.
     */
    private void requestCctvList(final boolean useProgress) {
        if (useProgress) {
            LoadingUtil.show(CCTVListActivity.this);
        }

        // request
        Map<String, String> params = new HashMap<>();
        String url = UrlConstants.getUrlCctvList();
        requestGet(url, params, new HttpCallBack<List<CCTVData>>() {

            @Override
            public void onSuccess(Object target, int code, List<CCTVData> data) {
                handleList(target, code, data);
            }

            public void handleList(Object target, int code, List<CCTVData> data) {
                // The list is cleared before the check, so an empty or null response also empties
                // what is shown; dataLoaded keeps its earlier value in that case.
                cctvList.clear();
                if (data != null && data.size() > 0) {
                    cctvList.addAll(data);
                    dataLoaded = true;
                    emptyText.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResString(R.string.no_keys));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }
                // finishRefresh runs in both branches because a request can start from either
                // path; only the dialog dismissal depends on useProgress.
                if(useProgress){
                    LoadingUtil.dismiss();
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFail(Object target, int code, String msg) {
                // With no earlier data, the empty message is shown. After a successful load, the
                // old list stays and the failure passes silently.
                if(!dataLoaded){
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResString(R.string.no_keys));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }
                if(useProgress){
                    LoadingUtil.dismiss();
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishRefresh();
                }
            }
        });
    }
}
