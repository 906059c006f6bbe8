/*
 * Lists six runtime permissions with their grant state, lets the user request any that is not
 * granted, and shows a hint popup for each row. refreshPermissions rebuilds the rows from
 * ContextCompat.checkSelfPermission. It runs in initListener before the adapter exists, and again
 * in each onResume, which then redraws the list. A row's position is passed as the request code,
 * so onRequestPermissionsResult uses it to find the row to update. The hints are looked up by the
 * same position, so their order must match the order in which refreshPermissions adds rows.
 */
package com.brimetix.littlesnail.uimine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.utils.IntentUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.PermissionInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:系统权限页面
 */

public class PermissionActivity extends BaseTitleActivity {
	private RecyclerView recyclerView;
	private CommonAdapter<PermissionInfo> adapter;
	/**
	 * Cleared and refilled for each request, so it only ever holds the one permission being asked
	 * for.
	 */
	private List<String> pendingPermissions;
	private List<PermissionInfo> permissionInfos;

	private Button actionButton;

	/**
	 * Six entries: entry i is the hint text for row i of permissionInfos.
	 */
	private List<String> hints = new ArrayList<>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_permission);

		setTitleText(getResString(R.string.system_permission));
	}

	@Override
	public void initData() {
		recyclerView = (RecyclerView) findViewById(R.id.recy_permission);
		actionButton = (Button) findViewById(R.id.btn);
		pendingPermissions = new ArrayList<>();
		permissionInfos = new ArrayList<>();

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.gotoPermissionSetting(PermissionActivity.this, 100);
			}
		});

		// The button is wired up but hidden here, so it is not shown unless something else makes
		// it visible.
		actionButton.setVisibility(View.GONE);

	}

	@Override
	public void initListener() {
		// Filled before the adapter is built, so the adapter starts out with all six rows.
		refreshPermissions();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CommonAdapter<PermissionInfo>(this, R.layout.item_permission, permissionInfos) {
			@Override
			protected void convert(ViewHolder holder, PermissionInfo item, int position) {
				bindItem(holder, item, position);
			}

			protected void bindItem(ViewHolder holder, final PermissionInfo item, final int position) {
				holder.setText(R.id.text_name, item.getName());
				holder.setOnClickListener(R.id.img_hint, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The hints are added later in this method, but they are only read when a
						// row is tapped, after they are in place.
						showTip(v, hints.get(position));
					}
				});
				// A granted row shows the text_get label. Any other state shows img_open, which
				// starts a request for that row.
				if (item.getPermissionState() == PackageManager.PERMISSION_GRANTED) {
					holder.setVisible(R.id.text_get, true);
					holder.setVisible(R.id.img_open, false);

				} else {
					holder.setVisible(R.id.text_get, false);
					holder.setVisible(R.id.img_open, true);
					holder.setOnClickListener(R.id.img_open, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pendingPermissions.clear();
							pendingPermissions.add(item.getPermission());
							// The row position, 0 to 5, is the request code, and
							// onRequestPermissionsResult reads it back as an index into
							// permissionInfos.
							ActivityCompat.requestPermissions(PermissionActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]), position);
						}
					});
				}
			}
		};
		recyclerView.setAdapter(adapter);

		hints.add(getResString(R.string.permission_hint_call));
		hints.add(getResString(R.string.permission_hint_share_pwd));
		hints.add(getResString(R.string.permission_hint_phont_type));
		hints.add(getResString(R.string.permission_hint_get_notice));
		hints.add(getResString(R.string.permission_hint_video_call));
		hints.add(getResString(R.string.permission_hint_scan));


	}

	/**
	 * 刷新权限状态和数据
	 */
	private void refreshPermissions() {
		// Cleared and refilled rather than replaced, because the adapter holds this same list
		// object.
		permissionInfos.clear();
		// 权限名称，权限备注，权限，权限状态
		permissionInfos.add(new PermissionInfo(getResString(R.string.permission_storage),
				"",
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		permissionInfos.add(new PermissionInfo(getResString(R.string.permission_sms),
				"",
				Manifest.permission.SEND_SMS,
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.SEND_SMS)));
		permissionInfos.add(new PermissionInfo(getResString(R.string.permission_account),
				"",
				Manifest.permission.GET_ACCOUNTS,
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.GET_ACCOUNTS)));
		permissionInfos.add(new PermissionInfo(getResString(R.string.permission_phont_states),
				"",
				Manifest.permission.READ_PHONE_STATE,
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE)));
		permissionInfos.add(new PermissionInfo(getResString(R.string.permission_record),
				"",
				Manifest.permission.RECORD_AUDIO,
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.RECORD_AUDIO)));
		permissionInfos.add(new PermissionInfo(getResString(R.string.permission_camera),
				"",
				Manifest.permission.CAMERA,
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA)));


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example from system settings, so grants made
		// there are picked up.
		refreshPermissions();
		// Guards the case where onResume runs before initListener has built the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				int result = grantResults[i];
				if (result == PackageManager.PERMISSION_GRANTED) {
					// Marks the row found through the request code. Its index matches only because
					// rows are refreshed in a fixed order.
					permissionInfos.get(requestCode).setPermissionState(PackageManager.PERMISSION_GRANTED);
					adapter.notifyDataSetChanged();
				} else {
					// shouldShowRequestPermissionRationale returns false when the user has chosen
					// not to be asked again. In that case the only route left is the settings
					// screen.
					boolean showTip = shouldShowRequestPermissionRationale(permissions[i]);
					if (!showTip) {
						showToast(getResString(R.string.permission_needed_hint));
						IntentUtils.gotoPermissionSetting(this, 100);
					}
				}
			}
		}
	}

	private void showTip(View v, String string) {
		View contentView = getLayoutInflater().inflate(R.layout.pop_mine_permission, null);
		TextView text = (TextView) contentView.findViewById(R.id.text);
		ImageView img = (ImageView) contentView.findViewById(R.id.img);
		text.setText(string);
		PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The transparent background lets setOutsideTouchable dismiss the tip when the user
		// touches outside it.
		window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		// Shifts the tip 190 pixels left of the hint icon, directly below it.
		window.showAsDropDown(v, -190, 0);
	}
}
