/*
 * Shows the current user's room authorizations in a pull-to-refresh list and lets the user open
 * one for editing or add a new one. loadAuthList fetches the list with a GET request, copies its
 * entries into listData, which the adapter renders, and uses the returned quota to decide whether
 * the add button appears. It runs on first load with a spinner, on pull-down without one, and
 * whenever an EVENT_AUTH_MANAGE event arrives on the main thread, which AuthManageAddActivity
 * posts after a successful save. accreditExpired is taken from the latest response and forwarded
 * to the add and edit screens.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.others.ZGHLHeader;
import com.fenlanor.core.utils.UtilsTemp;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 授权管理-列表
 */
public class AuthManageActivity extends BaseTitleActivity {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView instructionsText;
    private CommonAdapter<AuthManageBean.ListBean> adapter;
    /**
     * The adapter holds this same list by reference, so each load clears and refills it in place
     * rather than replacing it.
     */
    private List<AuthManageBean.ListBean> listData = new ArrayList<>();
    /**
     * Latest accredit_expired from the server, passed to the add and edit screens as the
     * "accredit_expired" extra.
     */
    private String accreditExpired = "";// 用用授权过期时间


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_authmanager);
        setTitleText(getString(R.string.ver_auth_manage));
        // The add action starts hidden and only appears once a load shows there is room left in
        // the quota.
        setRightButton(false);
    }

    /**
     * The hidden state still sets a right action, but with a transparent icon and a click listener
     * that does nothing.
     */
    private void setRightButton(boolean show) {
        if (show) {
            setRightAction("", R.drawable.home_add_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AuthManageActivity.this, AuthManageAddActivity.class);
                    intent.putExtra("accredit_expired", accreditExpired);
                    startActivity(intent);
                }
            });
        } else {
            setRightAction("", R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_doorlockmanager);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_doorlockmanager);
        emptyText = (TextView) findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.authmana_norecord));
        instructionsText = (TextView) findViewById(R.id.first_instructions_tv);
        instructionsText.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        // Pull-down reloads without the full-screen spinner, because the refresh header already
        // shows progress.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadAuthList(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    public void initData() {
        // Rows bind straight from listData, and item_auth_manage must contain every view id that
        // bindItem looks up.
        adapter = new CommonAdapter<AuthManageBean.ListBean>(this, R.layout.item_auth_manage, listData) {
            @Override
            protected void convert(ViewHolder viewHolder, AuthManageBean.ListBean listBean, int position) {
                bindItem(viewHolder, listBean, position);
            }

            protected void bindItem(ViewHolder viewHolder, AuthManageBean.ListBean listBean, int position) {
                TextView nameText = viewHolder.getView(R.id.item_authmanage_name);
                nameText.setText(listBean.getUser_name());
                TextView typeText = viewHolder.getView(R.id.item_authmanage_type);
                // ur_identity "2" shows tenant and "3" shows family member; any other value does
                // not set the text.
                if (TextUtils.equals(listBean.getUr_identity(), "2")) {
                    typeText.setText(getResString(R.string.tenant));
                } else if (TextUtils.equals(listBean.getUr_identity(), "3")) {
                    typeText.setText(getResString(R.string.owner_family));
                }
                ImageView stateImg = viewHolder.getView(R.id.item_authmanage_state);
                TextView dateText = viewHolder.getView(R.id.item_authmanage_date);
                // The period runs from updated_at to ur_expired, each formatted by
                // UtilsTemp.stampToDate.
                dateText.setText(UtilsTemp.stampToDate(listBean.getUpdated_at()) + getString(R.string.to) + UtilsTemp.stampToDate(listBean.getUr_expired()));
                // 授权是否过期: N:未过期
                if (TextUtils.equals(listBean.getIs_expired(), "N")) {
                    // Both branches set all three colours and the icon visibility, so a recycled
                    // row never keeps the previous row's look.
                    nameText.setTextColor(getResources().getColor(R.color.black_333));
                    typeText.setTextColor(getResources().getColor(R.color.black_333));
                    dateText.setTextColor(getResources().getColor(R.color.black_333));
                    stateImg.setVisibility(View.GONE);
                } else {
                    nameText.setTextColor(getResources().getColor(R.color.black_999));
                    typeText.setTextColor(getResources().getColor(R.color.black_999));
                    dateText.setTextColor(getResources().getColor(R.color.black_999));
                    stateImg.setVisibility(View.VISIBLE);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(AuthManageActivity.this, AuthManageEditActivity.class);
                intent.putExtra("accredit_expired", accreditExpired);
                // Passes the tapped row's bean. The position indexes listData, which matches what
                // the adapter shows because the list is only changed in place before
                // notifyDataSetChanged.
                intent.putExtra("bean", listData.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The first load shows the spinner.
        loadAuthList(true);
    }

    /**
     * 是否显示加载动画：启动加载列表需要。下拉刷新不需要
     */
    private void loadAuthList(final boolean showLoading) {
        if (showLoading) {
            LoadingUtil.show(this, "");
        }
        // The request carries no query parameters.
        HashMap<String, String> map = new HashMap<>();
        requestGet(UrlConstants.getUrlOauthroomList(), map, new HttpCallBack<AuthManageBean>() {
            public void onSuccess(Object method, int code, AuthManageBean bean) {
                instructionsText.setText(getString(R.string.may_authorize) + bean.getAccredit_number() + getString(R.string.instructions_norecord));
                accreditExpired = bean.getAccredit_expired();
                // Add is offered only while the returned list is shorter than accredit_number, and
                // a null list counts as 0 entries. For example, 3 entries with accredit_number 5
                // shows the button, and 5 entries hides it.
                if ((null == bean.getList() ? 0 : bean.getList().size()) < bean.getAccredit_number()) {
                    setRightButton(true);
                } else {
                    setRightButton(false);
                }

                // The spinner is shown only when showLoading is true, so it is dismissed only
                // then.
                if (showLoading) {
                    LoadingUtil.dismiss();
                }


                // Both branches clear listData first, so an empty or null list from the server
                // wipes the rows shown before.
                if (null != bean && null != bean.getList() && bean.getList().size() > 0) {
                    listData.clear();
                    listData.addAll(bean.getList());
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    listData.clear();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // finishRefresh is called on every success, including the first load when no pull
                // was in progress.
                refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
            }

            public void onFail(Object method, int requestCode, String message) {
                // On first load a failure leaves the empty view showing. On a pull-down the rows
                // from the previous load stay and only the refresh indicator stops.
                if (showLoading) {
                    LoadingUtil.dismiss();
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.finishRefresh();
                }
                showToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 每次重新加载接口
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBean) {
        // Only EVENT_AUTH_MANAGE is handled and other codes are ignored; the reload skips the
        // spinner.
        switch (eventBean.getCode()) {
            case ZgUIEventConstants.EVENT_AUTH_MANAGE:
                loadAuthList(false);
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
