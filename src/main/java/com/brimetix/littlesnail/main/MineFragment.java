/*
 * Builds the mine tab: it pads the header below the status bar, wires each row to start its
 * activity, and makes a long press on the header start DebugActivity. The name and phone labels
 * are filled in onResume, not onCreateView, so they are reread from stored preferences every time
 * the tab becomes visible again.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlanor.core.utils.LSSpUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.ApplyKeyRecordActivity;
import com.brimetix.littlesnail.uimine.DebugActivity;
import com.brimetix.littlesnail.uimine.FeedbackActivity;
import com.brimetix.littlesnail.uimine.MineMessageActivity;
import com.brimetix.littlesnail.uimine.MyPointsActivity;
import com.brimetix.littlesnail.uimine.PermissionActivity;
import com.brimetix.littlesnail.uimine.SettingActivity;
import com.fenlanor.core.base.BaseActivity;

/**
 * The mine tab: the user's name and phone, and the rows that open the personal screens (personal
 * information with the face photo, points, key applications, feedback, permissions, settings).
 * A long press on the header opens the server switch (debug) screen.
 */
public class MineFragment extends Fragment {

    private TextView nameText;
    private TextView phoneText;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        View header = view.findViewById(R.id.layout_mine_header);
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + ((BaseActivity) getActivity()).getStatusBarHeight(),
                header.getPaddingRight(), header.getPaddingBottom());
        nameText = view.findViewById(R.id.text_mine_name);
        phoneText = view.findViewById(R.id.text_mine_phone);
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                open(DebugActivity.class);
                // Returning true consumes the long press.
                return true;
            }
        });
        bindRow(view, R.id.text_mine_message, MineMessageActivity.class);
        bindRow(view, R.id.text_mine_points, MyPointsActivity.class);
        bindRow(view, R.id.text_mine_apply_record, ApplyKeyRecordActivity.class);
        bindRow(view, R.id.text_mine_feedback, FeedbackActivity.class);
        bindRow(view, R.id.text_mine_permission, PermissionActivity.class);
        bindRow(view, R.id.text_mine_setting, SettingActivity.class);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name falls back step by step: real name, then nickname, then the mine_no_name
        // string. For example, an empty real name with nickname "abc" shows "abc".
        String name = (String) LSSpUtil.get("user_realname", "");
        if (TextUtils.isEmpty(name)) {
            name = (String) LSSpUtil.get("user_nickname", "");
        }
        nameText.setText(TextUtils.isEmpty(name) ? getString(R.string.mine_no_name) : name);
        // The phone is shown as stored, and is empty when no phone is saved.
        phoneText.setText((String) LSSpUtil.get("user_phone", ""));
    }

    /**
     * Each row id gets its own click listener that starts target; target is final so the anonymous
     * listener can capture it.
     */
    private void bindRow(View root, int id, final Class<?> target) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(target);
            }
        });
    }

    /**
     * A plain explicit intent with no extras; every row and the long press go through here.
     */
    private void open(Class<?> target) {
        startActivity(new Intent(getActivity(), target));
    }
}
