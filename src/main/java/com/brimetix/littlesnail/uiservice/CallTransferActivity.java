/*
 * Shows the call-transfer phone number of the default room and lets one role edit it; the room uid
 * and the number come from LSSpUtil preferences. loadData fills the field from the stored number
 * and installs the Edit button only when def_room_ur_id is "1". The right button toggles isEdit:
 * entering edit mode clears the field and shows the old number as a hint. Saving a changed number
 * of 8 to 12 characters goes through savePhone, which PUTs it and on success writes it back to
 * preferences and phoneStr.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.brimetix.littlesnail.R;

import java.util.HashMap;
import java.util.Map;

public class CallTransferActivity extends BaseTitleActivity {

	private TextView text_tag;
	private EditText et_phone;
	private TextView text_phone_error;
	/**
	 * Last saved number, used to detect an unchanged entry, to restore the field on cancel and as
	 * the hint in edit mode.
	 */
	private String phoneStr;
	/**
	 * True while the field is editable. The right button enters edit mode when this is false and
	 * saves when it is true.
	 */
	private boolean isEdit = false;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_call_transfer);
		setTitleText(getResString(R.string.ver_call_transfer));

	}

	/**
	 * 右上角编辑
	 */
	private void toEdit() {
		setRightText(getResString(R.string.ser_edit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEdit){
					isEdit = !isEdit;
					et_phone.setEnabled(true);
					setRightButtonText(getResString(R.string.ser_save),R.color.btn_blue_click);
					InputMethodManager manger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard state rather than forcing it open.
					manger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// The field is emptied and the old number moved to the hint, so saving with
					// nothing typed takes the empty branch below and restores it.
					et_phone.setText("");
					et_phone.setHint(phoneStr);
					setLeftButton(getResString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isEdit = false;
							et_phone.setEnabled(false);
							et_phone.setText(phoneStr);
							setRightButtonText(getResString(R.string.ser_edit),R.color.black_333);
							resetLeftButton();
						}
					});
				} else {
					String phone = et_phone.getText().toString();
					// An unchanged number just leaves edit mode again. No request is sent.
					if(TextUtils.equals(phoneStr,phone)){
						et_phone.setEnabled(false);
						setRightButtonText(getResString(R.string.ser_edit),R.color.black_333);
						isEdit = false;
						resetLeftButton();
					} else {
						// Length is checked only by character count: 8 or 12 characters are sent,
						// while 7 or 13 show the error line, which PhoneTextWatcher hides again on
						// the next edit.
						if (phone.length() >= 8 && phone.length() <= 12) {
							savePhone(phone);
						} else if(TextUtils.isEmpty(phone)){//清空电话号码
							et_phone.setText(phoneStr);
							et_phone.setEnabled(false);
							setRightButtonText(getResString(R.string.ser_edit),R.color.black_333);
							isEdit = false;
							resetLeftButton();
						} else {
							text_phone_error.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}
	private void savePhone(final String phone) {
		LoadingUtil.show(CallTransferActivity.this, "");
		Map<String, String> params = new HashMap<>();
		String defRoomUid = (String) LSSpUtil.get("def_room_uid", "");
		// The room uid and the new number are both path segments, and params stays empty.
		requestPut(UrlConstants.getUrlServiceTransfer()+ defRoomUid + "/" + phone, params, new HttpCallBack<String>() {
			@Override
			public void onSuccess(Object ret, int statusCode, String message) {
				// The new number is stored in preferences, so loadData on a later visit shows it.
				LSSpUtil.put("def_room_transfer_phone",phone);
				phoneStr = phone;
				et_phone.setEnabled(false);
				setRightButtonText(getResString(R.string.ser_edit),R.color.black_333);
				showToast(getResString(R.string.save_succ));
				isEdit = false;
				resetLeftButton();
				LoadingUtil.dismiss();
			}
			@Override
			public void onFail(Object ret, int statusCode, String message) {
				// On failure edit mode stays on, keeping the typed number for another save.
				showToast(message + getResString(R.string.save_fail2));
				LoadingUtil.dismiss();
			}
		});
	}

	@Override
	public void initViews() {
		text_tag = (TextView) findViewById(R.id.text_tag);
		et_phone = (EditText) findViewById(R.id.ed_phone);
		text_phone_error = (TextView) findViewById(R.id.text_phone_error);
		et_phone.setEnabled(false);

		text_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();

			}
		});
		et_phone.addTextChangedListener(new PhoneTextWatcher());

	}



	@Override
	public void loadData() {
		String ur_id = (String) LSSpUtil.get("def_room_ur_id", "");
		if(TextUtils.equals(ur_id, "1")) {
			toEdit();
		}
		phoneStr = (String) LSSpUtil.get("def_room_transfer_phone","");
		if (phoneStr != null){
			et_phone.setText(phoneStr);
			text_phone_error.setVisibility(View.INVISIBLE);
		}
	}

	private class PhoneTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			text_phone_error.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 弹出气泡
	 */
	private void showPopup() {
		LayoutInflater inflater =  getLayoutInflater();
		View contentView = inflater.inflate(R.layout.pop_call_transfer, null);
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background, together with focusable and outside-touchable, lets a tap
		// outside close the popup. It is anchored below text_tag and shifted 20 pixels left.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(text_tag, -20, 0);

	}
}
