/*
 * Reads the home data cached as JSON under the "key_normal_blue" preference and copies its local
 * phone list into the phones list in initData. initListener then binds that list to the view.
 * initData must run first, because the adapter built later reads the already filled list and the
 * empty text is decided before any adapter exists. Nothing is fetched from the network here.
 */
package com.brimetix.littlesnail.uiservice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.LocalPhoneItem;
import com.brimetix.littlesnail.main.beans.MainData;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZghlUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系物业: the property office's phone numbers from the cached home data; tapping one opens the
 * dialler with it.
 */
public class ContactPropertyActivity extends BaseTitleActivity {
    /**
     * Filled once in initData and never cleared, so the list shows the cache as it was when the
     * screen opened.
     */
    private final List<LocalPhoneItem> phones = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_contact_property);
        setTitleText(getResString(R.string.ver_contact_property));
    }

    @Override
    public void initData() {
        MainData mainData = NetDataFormat.parseObject((String) LSSpUtil.get("key_normal_blue", ""), MainData.class);
        // Each link is checked, so an unset preference, a null parse result or a missing phone
        // list all leave the list empty and show the empty text.
        if (mainData != null && mainData.getLocal_phone() != null && mainData.getLocal_phone().getPhone() != null) {
            phones.addAll(mainData.getLocal_phone().getPhone());
        }
        TextView emptyText = (TextView) findViewById(R.id.text_empty);
        emptyText.setVisibility(phones.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recy_property_phone);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<LocalPhoneItem> adapter = new CommonAdapter<LocalPhoneItem>(this, R.layout.item_property_phone, phones) {
            @Override
            protected void convert(ViewHolder holder, LocalPhoneItem item, int position) {
                TextView nameText = holder.getView(R.id.text_name);
                TextView phoneText = holder.getView(R.id.text_phone);
                nameText.setText(item.getName());
                phoneText.setText(item.getPhone());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The tapped position indexes the same list the adapter shows, so the dialled
                // number matches the row.
                ZghlUtil.dial(phones.get(position).getPhone());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
