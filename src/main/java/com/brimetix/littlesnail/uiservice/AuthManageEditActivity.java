/*
 * Edits or removes one existing room authorization passed in as a serialized bean. initView reads
 * the bean and the expiry ceiling from the intent, initData binds views and listeners, and
 * initListener fills the form from the bean, so it needs the views bound first. Saving sends a PUT
 * with the form values and deleting sends a DELETE, both to the edit URL plus the bean's uid. On
 * success each posts an auth-manage event over EventBus so a list can refresh, then closes the
 * screen. The face row opens a capture or preview screen, and a face-updated event writes the new
 * face back into the shared bean.
 */
package com.brimetix.littlesnail.uiservice;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.base.ConfirmDialog;
import com.fenlanor.core.base.PermissionTipDialog;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.UtilsTemp;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.DateParser;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.FacePhotoActivity;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 房间授权编辑
 */
public class AuthManageEditActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rlBaseTitle;
    private ImageView ivReturn;
    private TextView tvRight;
    private EditText etIdNumber;
    private EditText etName;
    private EditText etPhone;
    private ImageView imgImageView;//手机联系人的照片
    private ImageView phoneImg;
    private RelativeLayout relat_lore_content;//亲友关系
    private TextView txt_lore_tv;
    private RelativeLayout authmana_relat_date; //授权到期时间
    private TextView aauthmana_tv_date;
    private RelativeLayout authmana_relat_face;
    private TextView authmana_tv_face_no;
    private TextView authmana_tv_face_has;
    private Button authmana_commit;
    private TextView tvCountryCode;
    /**
     * Kept as a field so the confirm and failure callbacks of the delete flow can dismiss the same
     * dialog.
     */
    ConfirmDialog dialog;
    private ArrayList<String> list_loreData;

    /**
     * The authorization being edited; it supplies uid, face and country code for the requests, and
     * its face is replaced when a face-update event arrives. The click handlers read it without a
     * null check, so they expect the intent to carry it.
     */
    private AuthManageBean.ListBean authBean;
    /**
     * Latest allowed expiry as a string of seconds; it is parsed with Long.parseLong and
     * multiplied by 1000 to cap the date picker.
     */
    private String authmana_timestr = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_authmanage_add);
        setTitle(getString(R.string.authmana_add));
        authmana_timestr = getIntent().getStringExtra("accredit_expired");
        authBean = (AuthManageBean.ListBean) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void initData() {
        rlBaseTitle = (RelativeLayout) findViewById(R.id.title);
        rlBaseTitle.setVisibility(View.VISIBLE);
        ivReturn = (ImageView) findViewById(R.id.img_back);
        ivReturn.setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.text_bar_right);
        // The right title text triggers the delete confirmation in onClick.
        tvRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRight.setOnClickListener(this);
        etIdNumber = (EditText) findViewById(R.id.authmana_edit_idcard);
        etName = (EditText) findViewById(R.id.authmana_edit_name);
        // Name and phone edits re-run updateCommitButton through InputWatcher. The date label has
        // no watcher, so picking a date alone does not refresh the button state.
        etName.addTextChangedListener(new InputWatcher());
        etPhone = (EditText) findViewById(R.id.authmana_edit_phone);
        etPhone.addTextChangedListener(new InputWatcher());
        // The phone cannot be typed here; it only receives the value set from the bean, and that
        // still fires the watcher.
        etPhone.setEnabled(false);
        phoneImg = (ImageView) findViewById(R.id.authmana_img_phone);
        imgImageView = (ImageView) findViewById(R.id.authmana_img_phone_img);
        imgImageView.setVisibility(View.GONE);


        phoneImg.setOnClickListener(this);
        relat_lore_content = (RelativeLayout) findViewById(R.id.authmana_relat_lore_content);
        relat_lore_content.setOnClickListener(this);
        txt_lore_tv = (TextView) findViewById(R.id.authmana_relat_lore_tv);
        txt_lore_tv.setCompoundDrawables(null, null, null, null);

        authmana_relat_date = (RelativeLayout) findViewById(R.id.authmana_relat_date);
        authmana_relat_date.setOnClickListener(this);
        aauthmana_tv_date = (TextView) findViewById(R.id.aauthmana_tv_date);

        authmana_relat_face = (RelativeLayout) findViewById(R.id.authmana_relat_face);
        authmana_relat_face.setOnClickListener(this);
        authmana_tv_face_no = (TextView) findViewById(R.id.authmana_tv_face_no);
        authmana_tv_face_has = (TextView) findViewById(R.id.authmana_tv_face_has);

        authmana_commit = (Button) findViewById(R.id.authmana_commit);
        tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
        tvCountryCode.setOnClickListener(this);
        authmana_commit.setOnClickListener(this);
        authmana_commit.setText(getResString(R.string.ser_save));
    }

    @Override
    public void initListener() {
        list_loreData = new ArrayList<>();
        list_loreData.add(getResString(R.string.owner_family));
        list_loreData.add(getResString(R.string.tenant));

        if (authBean != null) {
            String userIdCard = authBean.getUser_id_card();
            // The ID card field is only filled when the bean has a non-empty value.
            if(!TextUtils.isEmpty(userIdCard)){
                etIdNumber.setText(userIdCard);
            }
            // Ur_expired becomes a date-only string; the date picker and submit both parse this
            // label back with the yyyy-MM-dd pattern.
            aauthmana_tv_date.setText(UtilsTemp.stampToDate_notime(authBean.getUr_expired()));
            etName.setText(authBean.getUser_name());
            etPhone.setText(authBean.getUser_phone());
            // Identity code "3" shows the owner-family label and "2" the tenant label. The three
            // trailing spaces are why submit trims the text before comparing. Any other code
            // leaves the label as laid out.
            if (TextUtils.equals(authBean.getUr_identity(), "3")) {
                txt_lore_tv.setText(getResString(R.string.owner_family) + "   ");
            } else if (TextUtils.equals(authBean.getUr_identity(), "2")) {
                txt_lore_tv.setText(getResString(R.string.tenant) + "   ");
            }

            // A face counts as present only when the bean has a face with a non-empty uid. The
            // same test in openFaceCapture picks the capture or the preview screen.
            if (authBean.getFace() != null && !TextUtils.isEmpty(authBean.getFace().getUid())) {
                authmana_tv_face_no.setVisibility(View.GONE);
                authmana_tv_face_has.setVisibility(View.VISIBLE);
            }

            if (TextUtils.equals("sunbay", "northpoint")) {
                tvCountryCode.setText("+" + authBean.getCountry_code());
                tvCountryCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.genduo_icon, 0);
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.authmana_relat_face://人脸
                // Face capture needs the camera permission group. Without it, PermissionHelper
                // asks first and opens capture only from onGranted.
                if(ZGPermissionUtil.hasPermissions(this,Permission.Group.CAMERA)){
                    openFaceCapture();
                }else {
                    PermissionHelper.getInstance().requestPermission(this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            openFaceCapture();
                        }
                    });
                }
                break;
            case R.id.authmana_relat_date://授权到期
                // The current label seeds the picker. A label that does not parse as yyyy-MM-dd
                // throws ParseException, which is only printed, so no picker appears.
                String datestr = aauthmana_tv_date.getText().toString().trim();
                SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = myFmt.parse(datestr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int mYear = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed
                    // unchanged; dateSetListener adds one back when formatting.
                    int mMonth = calendar.get(Calendar.MONTH);
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dateDialog = new DatePickerDialog(this,
                            dateSetListener, mYear,
                            mMonth, mDay);
                    DatePicker datePicker = dateDialog.getDatePicker();
                    // Dates before now are blocked. The upper bound is authmana_timestr converted
                    // from seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
                    datePicker.setMinDate(System.currentTimeMillis());
                    long maxt = Long.parseLong(authmana_timestr);
                    datePicker.setMaxDate(maxt * 1000);
                    dateDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.authmana_commit://提交
                LoadingUtil.show(this);
                Map<String, String> params = new HashMap<>();
                // Compares the trimmed label with the owner-family string. A match sends identity
                // 3; anything else, including the tenant label, sends 2.
                if (TextUtils.equals(txt_lore_tv.getText().toString().trim(), getResString(R.string.owner_family))) {
                    params.put("identity", "3");
                } else {
                    params.put("identity", "2");
                }
                // Converts the yyyy-MM-dd label to a timestamp and adds 24*3600-1 = 86399. A day
                // starting at T is therefore sent as T+86399, the last second of that day when
                // counted in seconds.
                params.put("expired", (Long.parseLong(DateParser.toTimestamp(aauthmana_tv_date.getText().toString(), "yyyy-MM-dd")) + 24 * 3600 - 1) + "");
                params.put("phone", etPhone.getText().toString());
                String idCard = etIdNumber.getText().toString();
                // The ID card key is left out entirely when the field is empty rather than sent
                // blank.
                if (!TextUtils.isEmpty(idCard)) {
                    params.put("user_id_card", idCard);
                }
                params.put("user_name", etName.getText().toString());
                String countryCode = tvCountryCode.getText().toString();
                // An empty country-code view falls back to the bean's code. Otherwise the leading
                // plus is stripped, so "+44" is sent as "44".
                if (TextUtils.isEmpty(countryCode)) {
                    params.put("country_code", authBean.getCountry_code());
                } else {
                    params.put("country_code", countryCode.replace("+", ""));
                }
                // The bean uid is appended to the edit URL path, and the form values travel as
                // request parameters.
                requestPut(UrlConstants.getUrlOauthroomEdit() + authBean.getUid(), params, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object ret, int statusCode, String message) {
                        LoadingUtil.dismiss();
                        // 通知授权列表刷新
                        EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_AUTH_MANAGE, ""));
                        showToast(getResString(R.string.save_succ));
                        finish();
                    }

                    @Override
                    public void onFail(Object ret, int statusCode, String message) {
                        // On failure the loading indicator closes and the server message is shown;
                        // the screen stays open with the form intact.
                        LoadingUtil.dismiss();
                        showToast(message);
                    }
                });
                break;
            case R.id.text_bar_right://删除
                // A new ConfirmDialog is built on each tap and stored in the field so the
                // callbacks below can dismiss it.
                dialog = new ConfirmDialog(this);
                dialog.showDialog();
                dialog.setConfirmText(getResString(R.string.removeauthorization));
                dialog.setTitleAndMessage(getResString(R.string.removeauthorization), getResString(R.string.removeauthorization_mes));
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        dialog.dismissDialog();
                        LoadingUtil.show(AuthManageEditActivity.this);
                        Map<String, String> params = new HashMap<>();
                        // Delete targets the same URL as save but sends no parameters.
                        requestDelete(UrlConstants.getUrlOauthroomEdit() +authBean.getUid(), params, new HttpCallBack<String>() {
                            @Override
                            public void onSuccess(Object ret, int statusCode, String message) {
                                LoadingUtil.dismiss();
                                // 通知授权列表刷新
                                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_AUTH_MANAGE, ""));
                                showToast(getResString(R.string.deletesucc));
                                finish();
                            }

                            @Override
                            public void onFail(Object ret, int statusCode, String message) {
                                // The dialog was already dismissed in onConfirm. After this second
                                // dismiss and the message, the screen stays open for another try.
                                dialog.dismissDialog();
                                LoadingUtil.dismiss();
                                showToast(message);
                            }
                        });
                    }
                });
                break;
        }
    }

    private void openFaceCapture() {
        // With no face, or a face without a uid, this opens the camera screen with cameratype 2
        // and the authorization uid. Otherwise the preview screen receives the existing face's
        // update time, source and image URL plus the isauthmangeedit flag.
        if (authBean.getFace() == null || TextUtils.isEmpty(authBean.getFace().getUid())) {
            Intent intent = new Intent(this, UpdateFaceCameraActivity.class);
            intent.putExtra("cameratype", 2);
            intent.putExtra("uid", authBean.getUid());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FacePhotoActivity.class);
            intent.putExtra("isauthmangeedit", true);
            AuthManageBean.ListBean.FaceBean faceBean = authBean.getFace();
            intent.putExtra("uid", authBean.getUid());
            intent.putExtra("update_time", faceBean.getUpdate_time());
            intent.putExtra("source", faceBean.getSource());
            intent.putExtra("photo_url", faceBean.getFace_image());
            startActivity(intent);
        }
    }

    /**
     * The zero-based month from the picker is incremented, and month and day are padded to two
     * digits. Month index 2 and day 5 give year-03-05, the same yyyy-MM-dd shape the label is
     * parsed with.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            month++;
            String dateTime = month + "";
            if (dateTime.length() == 1) {
                dateTime = "0" + month;
            }
            String day = dayOfMonth + "";
            if (day.length() == 1) {
                day = "0" + day;
            }
            dateTime = year + "-" + dateTime + "-" + day;
            aauthmana_tv_date.setText(dateTime);
        }
    };

    /**
     * Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
     * stay empty.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();
        }
    }

    /**
     * Makes the save button clickable only when date, name and phone are all non-empty. Otherwise
     * it swaps to the inactive background and turns off clicks.
     */
    private void updateCommitButton() {
        String date = aauthmana_tv_date.getText().toString();
        String name = etName.getText().toString();
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            authmana_commit.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            authmana_commit.setClickable(false);
        } else {
            authmana_commit.setBackgroundResource(R.drawable.btn_next);
            authmana_commit.setClickable(true);
        }

    }

    /**
     * 捕获更新人脸成功的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean busBean) {
        // Events arrive on the main thread through ThreadMode.MAIN, so views are updated directly.
        // Codes other than the two below are ignored.
        switch (busBean.getCode()) {
            case ZgUIEventConstants.EVENT_AUTH_MANAGE_FACEID: // 人脸更新成功
                // The payload is cast to FaceBean. Storing it in authBean makes the next face tap
                // open the preview screen instead of the camera.
                AuthManageBean.ListBean.FaceBean facebean = (AuthManageBean.ListBean.FaceBean) busBean.getData();
                if (facebean != null) {
                    authmana_tv_face_no.setVisibility(View.GONE);
                    authmana_tv_face_has.setVisibility(View.VISIBLE);
                    authBean.setFace(facebean);
                }
                break;
			case ZgUIEventConstants.EVENT_AUTH_PHOTOFAIL: // 相机/相册权限被关闭
				// Confirming the tip dialog opens the system permission settings through
				// IntentUtils; cancel does nothing.
				final PermissionTipDialog photoPermissionDialog = new PermissionTipDialog(this, PermissionTipDialog.PermissionType.CAMERA_PHOTO);
				photoPermissionDialog.setOnButtonClickListener(new PermissionTipDialog.OnButtonClickListener() {
						
					@Override
					public void onCancel() {
						
					}
					@Override
					public void onConfirm() {
						IntentUtils.gotoPermissionSetting(AuthManageEditActivity.this, 0);
					}
				});
				photoPermissionDialog.showDialog();
				break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 re-runs openFaceCapture, which again chooses between camera and preview
        // from the current face state. Other codes are ignored.
        switch (requestCode) {
            case 101:
                openFaceCapture();
                break;
        }
    }
}
