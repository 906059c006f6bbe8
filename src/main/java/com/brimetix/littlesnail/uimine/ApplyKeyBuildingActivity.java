/*
 * Lists the buildings of the project chosen earlier in the key-application flow and passes the
 * chosen building on to room selection. initLayout reads the "selectedInfo" extra and initViews
 * finds the views; initData depends on both, because it writes the city and project label, wires
 * the adapter to the buildings list and starts the single GET request. The response fills that
 * list, or shows an empty-state message when there is no data or the request fails. Picking a
 * building does not finish this screen; it closes when an EVENT_FINISH event arrives.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.brimetix.littlesnail.uimine.util.ListDividerDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择楼栋：列出所选项目的楼栋，选中后带着 selectedInfo 去选择房间
 */
public class ApplyKeyBuildingActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView selectedText;

    /**
     * This list is shared with the adapter. It is only appended to, and an item click reads it by
     * adapter position.
     */
    private List<BuildingInfo> buildings = new ArrayList<>();
    private CommonAdapter<BuildingInfo> adapter;

    private SelectedInfo selectedInfo;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_mine_apply_key_building);
        setTitleText(getResString(R.string.apply_key_building));
        selectedInfo = getIntent().getParcelableExtra("selectedInfo");
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recy_building);
        emptyText = findViewById(R.id.text_empty);
        selectedText = findViewById(R.id.building_selected_text);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration());
    }

    @Override
    public void initData() {
        selectedText.setText(selectedInfo.getCity().getRegion_name() + " " + selectedInfo.getAera().getProject_name());
        // Reuses the contact-property row layout and hides its tag icon.
        adapter = new CommonAdapter<BuildingInfo>(this, R.layout.item_contact_property, buildings) {
            @Override
            protected void convert(ViewHolder holder, BuildingInfo item, int position) {
                holder.setText(R.id.text_name, item.getBuilding_name());
                holder.setVisible(R.id.img_tag, false);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Writes the building into selectedInfo before it is put in the Intent. Going back
                // and picking another building replaces the earlier one.
                selectedInfo.setBuilding(buildings.get(position));
                Intent next = new Intent(ApplyKeyBuildingActivity.this, ApplyKeyRoomsActivity.class);
                next.putExtra("selectedInfo", selectedInfo);
                startActivity(next);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        loadBuildings();
    }

    private void loadBuildings() {
        LoadingUtil.show(this, "");
        Map<String, String> params = new HashMap<>();
        // Only the project uid is sent.
        params.put("project_id", selectedInfo.getAera().getUid());
        requestGet(UrlConstants.getUrlMineApplyBuild(), params, new HttpCallBack<List<BuildingInfo>>() {
            @Override
            public void onSuccess(Object tag, int code, List<BuildingInfo> list) {
                LoadingUtil.dismiss();
                // A null or empty list shows the empty state and leaves the list blank.
                if (list == null || list.size() == 0) {
                    showEmpty();
                    return;
                }
                // addAll appends rather than replaces. loadBuildings is called only once, from
                // initData.
                buildings.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                // A failure shows both the empty state and the server message.
                LoadingUtil.dismiss();
                showEmpty();
                showToast(msg);
            }
        });
    }

    private void showEmpty() {
        // Shows the no-record text with an icon placed above it, as the top compound drawable.
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getResString(R.string.no_record));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    /**
     * 申请提交成功（10005）后关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        // Event codes other than EVENT_FINISH are ignored.
        if (bean.getCode() == ZgUIEventConstants.EVENT_FINISH) {
            finish();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
