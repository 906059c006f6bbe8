/*
 * Collects the details of a new room authorization and submits it. InputWatcher on the name and
 * phone fields calls updateCommitState, which makes the commit button clickable only when the form
 * passes its checks. On commit, onClick builds the parameters, asks the server whether the phone
 * is already authorized, and calls submitAuth either directly or after a confirm dialog.
 * submitAuth posts the data, broadcasts EVENT_AUTH_MANAGE so the list screen reloads, and closes
 * this screen. Country code and face photo arrive from other screens through onEventMainThread,
 * and contact picks through onActivityResult.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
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

import cn.qqtheme.framework.picker.OptionPicker;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.base.ConfirmDialog;
import com.fenlanor.core.base.PermissionDialog;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.CountryCodeActivity;
import com.brimetix.littlesnail.others.DateParser;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthCheckBean;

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
 * 授权管理-添加界面
 */
public class AuthManageAddActivity extends BaseTitleActivity implements View.OnClickListener {
    private ImageView contactPickerIcon;
    private EditText nameEdit, phoneEdit, idCardEdit;
    private RelativeLayout relationLayout, dateLayout, faceLayout;
    private TextView dateText, relationText, faceNoText, faceHasText, countryCodeText;// 有效日期,与业户关系,是否采集人脸:无,是否采集人脸:有
    private Button commitButton;
    private ArrayList<String> relationOptions;// 选项弹框
    /**
     * Last values read from a picked contact, used only inside onActivityResult.
     */
    private String contactPhone, contactName;// 获取联系人姓名电话
    /**
     * Expiry of the grant as a decimal count of seconds. initData and the date dialog parse it
     * with Long.parseLong, so the extra must be present and numeric.
     */
    private String accreditExpired = "";// 用用授权过期时间
    /**
     * Set by the EVENT_AUTH_MANAGE_FACEID event and sent as face_image only when non-empty.
     */
    private String faceImage = "";// 采集人脸图片
    /**
     * Request code that onActivityResult matches to recognise a contact pick.
     */
    public static int REQUEST_PICK_CONTACT = 12;
    /**
     * Kept as a field so the confirm listener created later can dismiss the same dialog.
     */
    ConfirmDialog confirmDialog;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_authmanage_add);
        setTitleText(getString(R.string.authmana_add));
        accreditExpired = getIntent().getStringExtra("accredit_expired");
    }

    @Override
    public void initViews() {
        idCardEdit = (EditText) findViewById(R.id.authmana_edit_idcard);
        nameEdit = (EditText) findViewById(R.id.authmana_edit_name);
        // Only name and phone are watched. The date is set by code in initData and
        // dateSetListener, and relation, ID card and face are not part of the commit check.
        nameEdit.addTextChangedListener(new InputWatcher());
        phoneEdit = (EditText) findViewById(R.id.authmana_edit_phone);
        phoneEdit.addTextChangedListener(new InputWatcher());
        contactPickerIcon = (ImageView) findViewById(R.id.authmana_img_phone);
        contactPickerIcon.setOnClickListener(this);
        relationLayout = (RelativeLayout) findViewById(R.id.authmana_relat_lore_content);
        relationLayout.setOnClickListener(this);
        relationText = (TextView) findViewById(R.id.authmana_relat_lore_tv);
        dateLayout = (RelativeLayout) findViewById(R.id.authmana_relat_date);
        dateLayout.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.aauthmana_tv_date);
        faceLayout = (RelativeLayout) findViewById(R.id.authmana_relat_face);
        faceLayout.setOnClickListener(this);
        faceNoText = (TextView) findViewById(R.id.authmana_tv_face_no);
        faceHasText = (TextView) findViewById(R.id.authmana_tv_face_has);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryCodeText.setOnClickListener(this);
        commitButton = (Button) findViewById(R.id.authmana_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 默认国家代码为马来西亚
        if (TextUtils.equals("standard", "overseas")) {
            countryCodeText.setText("+60");
            countryCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.genduo_icon, 0);
        }

        // Index 0 is the family-member option, which showRelationPicker preselects.
        relationOptions = new ArrayList<>();
        relationOptions.add(getResString(R.string.owner_family));
        relationOptions.add(getResString(R.string.tenant));

        // 默认时间为一年后
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The default expiry is one year from now at 00:00:00 of that day. Milliseconds are not
        // zeroed, but the division to seconds drops them.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) + 1;
        c.set(Calendar.YEAR, year);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long stampNow = c.getTimeInMillis() / 1000;
        // Both sides are in seconds. If the grant expires later than one year ahead, the one-year
        // date is shown; otherwise the grant's own expiry day is shown, so a grant ending in three
        // months defaults to that day.
        if (stampNow < Long.parseLong(accreditExpired)) {
            dateText.setText(sdf.format(c.getTime()));
        } else {
            // Multiplying by 1000 turns seconds into the milliseconds that DateFormat.format
            // expects when given a Number.
            dateText.setText(sdf.format(Long.parseLong(accreditExpired) * 1000));
        }
        // Runs the commit check once, so the button starts in the disabled look until name and
        // phone are valid.
        updateCommitState();
    }

    /**
     * 弹出先择： 身份信息
     */
    private void showRelationPicker() {
        @SuppressLint("InflateParams")
        View head = View.inflate(this, R.layout.apply_key_lore_dialog_head, null);
        // Options come from relationOptions. The text written back on confirm is what onClick
        // later compares with owner_family to choose the identity code.
        final OptionPicker picker = new OptionPicker(this, relationOptions);
        head.findViewById(R.id.apply_key_add_dialog_cancle).setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                picker.dismiss();
            }
        });
        head.findViewById(R.id.apply_key_add_dialog_ok).setOnClickListener(new View.OnClickListener() {// 确定
            @Override
            public void onClick(View v) {
                relationText.setText(picker.getSelectedItem());
                picker.dismiss();
            }
        });
        picker.setHeaderView(head);
        // Outside taps do not close the picker. Cancel leaves relationText unchanged.
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);
        picker.setSelectedIndex(0);
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setTextColor(getResources().getColor(R.color.black_333));
        picker.setTopLineColor(getResources().getColor(R.color.gray_e7));
        picker.setHeight(620);
        picker.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authmana_img_phone:// 获取联系人
                // Opens the system contact list when READ_CONTACTS is granted. Otherwise it hands
                // over to PermissionHelper and does not open the picker in this call.
                if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(pickContactIntent, REQUEST_PICK_CONTACT);
                } else {
                    PermissionHelper.getInstance().requestContactsPermission(this);
                }
                break;
            case R.id.authmana_relat_lore_content:// 身份信息
                showRelationPicker();
                break;
            case R.id.authmana_relat_date:// 有效日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The dialog opens on the date currently shown. If that text cannot be parsed,
                    // the ParseException is only printed and no dialog appears.
                    Date date = sdf.parse(dateText.getText().toString().trim());
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int year = c.get(Calendar.YEAR);
                    int months = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(this, dateSetListener, year, months, day);
                    android.widget.DatePicker dp = dialog.getDatePicker();
                    // The selectable range runs from now to the grant's expiry, converted from
                    // seconds to milliseconds.
                    dp.setMinDate(System.currentTimeMillis());
                    dp.setMaxDate(Long.parseLong(accreditExpired) * 1000);
                    dialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.authmana_relat_face:// 人脸采集
                // With the camera permission the capture screen opens at once; otherwise it opens
                // from the onGranted callback. Both paths pass the same "cameratype" extra.
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
                    Intent it = new Intent(this, UpdateFaceCameraActivity.class);
                    it.putExtra("cameratype", 1);
                    startActivity(it);
                } else {
                    PermissionHelper.getInstance().requestPermission(this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            Intent it = new Intent(AuthManageAddActivity.this, UpdateFaceCameraActivity.class);
                            it.putExtra("cameratype", 1);
                            startActivity(it);
                        }
                    });
                }
                break;
            case R.id.tv_country_code:// 选择国家代码
                openActivity(CountryCodeActivity.class);
                break;
            case R.id.authmana_commit:// 提交
                // The spinner stays up through the check request. Both check callbacks dismiss it,
                // and submitAuth shows its own.
                LoadingUtil.show(this);// 转圈圈加载中
                final Map<String, String> addParams = new HashMap<>();
                // Identity comes from the relation label. The family-member text sends "3", and
                // any other text, including whatever the field holds before a pick, sends "2".
                if (TextUtils.equals(relationText.getText().toString(), getResString(R.string.owner_family))) {
                    addParams.put("identity", "3");// 2:租客,3:家庭成员
                } else {
                    addParams.put("identity", "2");
                }
                // DateParser turns the picked yyyy-MM-dd date into a timestamp, which is then
                // re-stringified through Long.parseLong.
                addParams.put("expired", "" + Long.parseLong(DateParser.dateToStamp(dateText.getText().toString(), "yyyy-MM-dd")));// 过期时间戳
                addParams.put("phone", phoneEdit.getText().toString()); //手机号

                // The ID card is optional and left out when blank.
                String idCard = idCardEdit.getText().toString();
                if (!TextUtils.isEmpty(idCard)) {
                    addParams.put("user_id_card", idCard);// 身份证
                }
                addParams.put("user_name", nameEdit.getText().toString()); //用户姓名

                String countryCode = countryCodeText.getText().toString();
                // For example, "+60" is sent as "60".
                if (TextUtils.isEmpty(countryCode)) {
                    addParams.put("country_code", "86");// 国家代码不选则默认中国
                } else {
                    addParams.put("country_code", countryCode.replace("+", ""));// 国家代码，去掉+
                }
                if (!TextUtils.isEmpty(faceImage)) {
                    addParams.put("face_image", faceImage);// 人脸照片
                }

                /**
                 * 点击提交按钮,首先判断该用户是否已经授权:
                 *      判断数据:phone
                 * 跳转界面:
                 *      未授权:{@link #submitAuth(Map)} 提交
                 *      已授权:dialog 确认更新授权后提交
                 */
                final Map<String, String> checkMap = new HashMap<>();
                // Only the phone number is checked. The callbacks capture the already filled
                // addParams and send them unchanged afterwards.
                checkMap.put("phone", phoneEdit.getText().toString());
                requestGet(UrlConstants.getUrlOauthroomCheckoau(), checkMap, new HttpCallBack<AuthCheckBean>() {
                    @Override
                    public void onSuccess(Object method, int code, AuthCheckBean bean) {
                        LoadingUtil.dismiss();
                        // Only the literal "N" skips the dialog; any other is_oauth value asks for
                        // confirmation before submitting.
                        if (TextUtils.equals("N", bean.getIs_oauth())) {
                            submitAuth(addParams);
                        } else {
                            confirmDialog = new ConfirmDialog(AuthManageAddActivity.this);
                            confirmDialog.show();
                            confirmDialog.setConfirmText(getResString(R.string.determine));
                            confirmDialog.setTitleAndMessage(getResString(R.string.updateauthorization), getResString(R.string.updateauthorization_mes));
                            confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    confirmDialog.dismiss();
                                    submitAuth(addParams);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Object method, int requestCode, String message) {
                        LoadingUtil.dismiss();
                        showToast(message);
                    }
                });
                break;
        }
    }

    private void submitAuth(Map<String, String> addParams) {
        LoadingUtil.show(this);
        requestPost(UrlConstants.getUrlOauthroomAdd(), addParams, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object method, int code, String result) {
                LoadingUtil.dismiss();
                // This event is what makes AuthManageActivity reload its list.
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_AUTH_MANAGE, ""));
                showToast(getResString(R.string.save_succ));
                finish();
            }

            @Override
            public void onFail(Object method, int requestCode, String message) {
                LoadingUtil.dismiss();
                showToast(message);
            }
        });
    }

    /**
     * 日期选择功能
     */
    private android.app.DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added. Month and day are then padded to
            // two digits, so month 8 and day 3 become "-09-03", matching the yyyy-MM-dd format
            // that onClick parses.
            int months = month + 1;
            String monthsDescription = "";
            if (("" + months).length() == 1) {
                monthsDescription = "0" + months;
            } else {
                monthsDescription += months;
            }
            String dayDescription = "";
            if (("" + dayOfMonth).length() == 1) {
                dayDescription = "0" + dayOfMonth;
            } else {
                dayDescription += dayOfMonth;
            }
            // Setting dateText does not re-run updateCommitState. The commit check only needs this
            // text to be non-empty, which a set date always is.
            dateText.setText(year + "-" + monthsDescription + "-" + dayDescription);
        }
    };

    /**
     * 输入信息后需要判断输入信息是否符合要求
     */
    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit to name or phone re-evaluates the commit button, including text filled in
            // from a picked contact.
            updateCommitState();
        }
    }

    /**
     * 判断条件：
     * 有效日期：非空
     * 姓名：输入非空
     * 手机号：非空，海外版本至少8位，其他为11位且以1开头
     * <p>
     * PS：以上条件都要满足
     */
    private void updateCommitState() {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.equals("standard", "overseas")) {
            // 海外版本
            if (!TextUtils.isEmpty(dateText.getText().toString()) &&
                    !TextUtils.isEmpty(nameEdit.getText().toString()) &&
                    !TextUtils.isEmpty(phoneNum) &&
                    phoneNum.length() >= 8) {
                commitButton.setBackgroundResource(R.drawable.btn_next);
                commitButton.setClickable(true);
            } else {
                commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                commitButton.setClickable(false);
            }
        } else {
            // 其他
            if (!TextUtils.isEmpty(dateText.getText().toString()) &&
                    !TextUtils.isEmpty(nameEdit.getText().toString()) &&
                    !TextUtils.isEmpty(phoneEdit.getText().toString()) &&
                    phoneNum.length() == 11 && phoneNum.startsWith("1")) {
                // For example, "13800000000" (11 digits, leading 1) passes, while "12345" or a
                // 12-digit number leaves the button greyed and unclickable.
                commitButton.setBackgroundResource(R.drawable.btn_next);
                commitButton.setClickable(true);
            } else {
                commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                commitButton.setClickable(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBean) {
        switch (eventBean.getCode()) {
            case ZgUIEventConstants.EVENT_COUNTRY_CODE:// 国家码切换
                // The country-code screen sends the code as an int. It is shown with a leading
                // "+", and the plus is stripped again on submit.
                int countryCode = (int) eventBean.getData();
                countryCodeText.setText("+" + countryCode);
                break;
            case ZgUIEventConstants.EVENT_AUTH_MANAGE_FACEID:// 返回人脸图片
                // faceImage is replaced even by an empty value, which drops face_image from the
                // next submit. The labels switch only for a non-empty image.
                faceImage = (String) eventBean.getData();
                if (!TextUtils.isEmpty(faceImage)) {
                    faceNoText.setVisibility(View.GONE);
                    faceHasText.setVisibility(View.VISIBLE);
                }
                break;
            case ZgUIEventConstants.EVENT_AUTH_PHOTOFAIL:// 拒绝相机
                // 1.弹框提示
                PermissionDialog customDialog = new PermissionDialog(this, PermissionDialog.Type.CAMERA_PHOTO);
                customDialog.setOnDialogListener(new PermissionDialog.OnDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm opens the app's permission settings; cancel does nothing.
                        IntentUtils.gotoPermissionSetting(AuthManageAddActivity.this, 0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                customDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 101 reopens the face capture screen, whatever the
        // resultCode, and skips the contact handling.
        if (requestCode == 101) {// 人脸采集
            Intent it = new Intent(this, UpdateFaceCameraActivity.class);
            it.putExtra("cameratype", 1);
            startActivity(it);
            return;
        }

        // A contact pick is handled only when it succeeded; a cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_CONTACT) {
            Cursor cursor = null, phone = null;
            try {
                Uri contactData = data.getData();
                ContentResolver resolver = getContentResolver();
                // The first query reads the picked contact's display name and _ID. The second
                // lists every phone row of that contact by that ID.
                cursor = resolver.query(contactData, null, null, null, null);
                cursor.moveToFirst();
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                // Each number is stripped of spaces and dashes, so "138 0013-8000" becomes
                // "13800138000" and fits the 11-character limit. Longer numbers only show a toast.
                // When the contact has several numbers, each accepted one overwrites the previous,
                // so the last one wins.
                while (phone.moveToNext()) {
                    contactPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactPhone = contactPhone.replaceAll(" ", "");
                    contactPhone = contactPhone.replaceAll("-", "");// 去掉横线
                    if (contactPhone.length() > 11) {
                        ToastUtils.show(getResString(R.string.choose11phone));
                    } else {
                        // Setting these fields fires InputWatcher, so the commit button updates
                        // without further calls.
                        if (!TextUtils.isEmpty(contactName)) {
                            nameEdit.setText(contactName);
                        }

                        if (!TextUtils.isEmpty(contactPhone)) {
                            phoneEdit.setText(contactPhone);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the lookup, such as a failed query, shows the contacts
                // permission dialog, whose confirm opens permission settings.
                PermissionDialog customDialog = new PermissionDialog(this, PermissionDialog.Type.CONTACTS_SMS);
                customDialog.setOnDialogListener(new PermissionDialog.OnDialogListener() {
                    @Override
                    public void onConfirm() {
                        IntentUtils.gotoPermissionSetting(AuthManageAddActivity.this, 88);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                customDialog.show();
            } finally {
                // Both cursors are closed here whether the lookup succeeded or threw.
                if (cursor != null) cursor.close();
                if (phone != null) phone.close();
            }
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
