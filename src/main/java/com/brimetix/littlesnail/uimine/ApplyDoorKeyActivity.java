/*
 * Lists every project from the server and starts a key application for an open one. initData wires
 * the list and the search entry, and initListener loads the projects. Tapping an open project
 * packs it into a SelectedInfo and opens ApplyKeyBuildingActivity. The title's right text opens
 * the application records. The page listens on EventBus and closes when a finish event arrives.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.SearchAreaInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.brimetix.littlesnail.uimine.util.ListDividerDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请钥匙入口：列出全部项目（可搜索），选中开放申请的项目后去选择楼栋；右上角看申请记录
 */
public class ApplyDoorKeyActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * Read by position in the click handler, so it must stay in the same order as the adapter's
     * rows.
     */
    private List<SearchAreaInfo.DataSearchItem> projects = new ArrayList<>();
    private CommonAdapter<SearchAreaInfo.DataSearchItem> adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_apply_door_key);
        setTitleText(getResString(R.string.apply_door_key));
        setRightText(getResString(R.string.apply_key_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ApplyKeyRecordActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.recy_project);
        emptyText = findViewById(R.id.text_empty);
        findViewById(R.id.text_search_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ApplyKeySearchActivity.class);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration());
        adapter = new CommonAdapter<SearchAreaInfo.DataSearchItem>(this, R.layout.item_search, projects) {
            @Override
            protected void convert(ViewHolder holder, SearchAreaInfo.DataSearchItem item, int position) {
                TextView textName = holder.getView(R.id.text_name);
                textName.setText(item.getProject_name());
                holder.setText(R.id.text_text, item.getProject_name_path());
                // open_key_apply "0" marks a closed project, shown with a grey name and a not-open
                // label. Any other value, null included, counts as open.
                boolean closed = TextUtils.equals(item.getOpen_key_apply(), "0");
                textName.setTextColor(getResources().getColor(closed ? R.color.black_999 : R.color.black_333));
                holder.setVisible(R.id.text_no_open, closed);
                // The contact label is always hidden on this page.
                holder.setVisible(R.id.text_contact, false);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes projects directly; this adapter has no header rows.
                SearchAreaInfo.DataSearchItem item = projects.get(position);
                // Same rule as the row colour: only "0" blocks the application.
                if (TextUtils.equals(item.getOpen_key_apply(), "0")) {
                    showToast(getResString(R.string.apply_key_not_open));
                    return;
                }
                // 与搜索页一样：项目路径作为区域名，区域 id 为 0
                CityInfo city = new CityInfo();
                city.setRegion_id(0);
                city.setRegion_name(item.getProject_name_path());
                AeraInfo aera = new AeraInfo();
                aera.setUid(item.getUid());
                aera.setProject_name(item.getProject_name());
                SelectedInfo selected = new SelectedInfo();
                // SelectedInfo travels as one intent extra, so putExtra needs it to be
                // Serializable or Parcelable.
                selected.setCity(city);
                selected.setAera(aera);
                Intent intent = new Intent(ApplyDoorKeyActivity.this, ApplyKeyBuildingActivity.class);
                intent.putExtra("selectedInfo", selected);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    @Override
    public void initListener() {
        LoadingUtil.show(this, "");
        // Passes null params; the whole list arrives in one response.
        requestGet(UrlConstants.getUrlMineApplyDoorkey(), null, new HttpCallBack<List<SearchAreaInfo.DataSearchItem>>() {
            @Override
            public void onSuccess(Object tag, int code, List<SearchAreaInfo.DataSearchItem> list) {
                LoadingUtil.dismiss();
                // A null or empty list shows the placeholder and leaves the list untouched.
                if (list == null || list.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                // Appends to the list without clearing it first.
                projects.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingUtil.dismiss();
                // A failure shows the placeholder as well as the message.
                emptyText.setVisibility(View.VISIBLE);
                showToast(msg);
            }
        });
    }

    /**
     * 申请提交成功（10005）后关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        // Only EVENT_FINISH closes the page; other codes are ignored.
        if (bean.getCode() == ZgUIEventConstants.EVENT_FINISH) {
            finish();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
