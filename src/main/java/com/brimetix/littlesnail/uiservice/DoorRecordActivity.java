/*
 * initData creates the adapter over the records list, and initListener fetches the door records
 * with a GET and refills that list in place. The loading indicator is shown while the request runs
 * and dismissed on both outcomes. On success an empty result shows the no-record text; on failure
 * the same text view shows the server message instead.
 */
package com.brimetix.littlesnail.uiservice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uiservice.beans.DoorRecordBean;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.UtilsTemp;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开门记录: the doors the user opened, newest first as the server sends them.
 */
public class DoorRecordActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private CommonAdapter<DoorRecordBean> adapter;
    /**
     * This list backs the adapter, so it is cleared and refilled rather than reassigned.
     */
    private final List<DoorRecordBean> records = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_door_record);
        setTitleText(getResString(R.string.ver_open_record));
    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_door_record);
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<DoorRecordBean>(this, R.layout.item_door_record, records) {
            @Override
            protected void convert(ViewHolder holder, DoorRecordBean record, int position) {
                TextView nameText = holder.getView(R.id.text_gate_name);
                TextView typeText = holder.getView(R.id.text_open_type);
                TextView timeText = holder.getView(R.id.text_open_time);
                nameText.setText(record.getGate_name());
                typeText.setText(record.getOpen_type());
                // The stored time string is turned into display text by stampToDate.
                timeText.setText(UtilsTemp.stampToDate(record.getCreated_at()));
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        LoadingUtil.show(this);
        requestGet(UrlConstants.getUrlServiceDoorRecord(), new HashMap<String, String>(), new HttpCallBack<List<DoorRecordBean>>() {
            @Override
            public void onSuccess(Object tag, int code, List<DoorRecordBean> list) {
                LoadingUtil.dismiss();
                records.clear();
                // A null body is treated as no records.
                if (list != null) {
                    records.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // The empty text is set here because onFail writes the error message into the same
                // view.
                emptyText.setText(R.string.door_record_empty);
                emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingUtil.dismiss();
                // On failure the list is left as it was, which is empty on the first load, and the
                // error shows in its place.
                emptyText.setText(message);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
