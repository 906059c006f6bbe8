/*
 * Shows an incoming door-station call and replies to it over MQTT. The BaseActivity hooks set the
 * layout (initView), read the views and intent extras (initData), and then fill the labels and
 * attach listeners (initListener), which depends on the fields initData set. Answer and hang-up
 * send to python with pythonTime echoed back. Hang-up and a hangUp MqttData event both close the
 * screen, and the open button posts the caller's guid to the key-open endpoint.
 */
package com.brimetix.littlesnail.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.keep.MqttData;
import com.fenlanor.core.utils.GlideLoader;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.mqtt.MQTTServiceManager;
import com.brimetix.littlesnail.mqtt.beans.MQBackPY;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 门口机来电页面。通话本身走 SIP（设备能力），这里只做接听/挂断的 MQTT 回复：
 * 接听发 answer 并显示“通话中”，挂断发 hangUp 并关闭；对方挂断（MQTT hangUp）时也关闭。
 * 开门按钮打开呼叫的门口机（guid）所在的门。
 */
public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image;
    private TextView titleText;
    private TextView nameText;
    private TextView communityText;
    private TextView stateText;
    private TextView answerButton;
    private TextView hangUpButton;
    private TextView openButton;

    // 0 语音来电，1 视频来电；推送打开时不带 type，按 0
    private int type;
    private String callPhone;
    private String imageUrl;
    private String guid;
    private String userName;
    private String community;
    private String name;
    // 呼叫方（门口机）的 MQTT 标识和呼叫时间戳
    private String python;
    private String pythonTime;

    @Override
    public void initView() {
        setContentView(R.layout.activity_phone);
    }

    @Override
    public void initData() {
        image = findViewById(R.id.img_phone_image);
        titleText = findViewById(R.id.tv_phone_title);
        nameText = findViewById(R.id.tv_phone_name);
        communityText = findViewById(R.id.tv_phone_community);
        stateText = findViewById(R.id.tv_phone_state);
        answerButton = findViewById(R.id.btn_phone_answer);
        hangUpButton = findViewById(R.id.btn_phone_hangup);
        openButton = findViewById(R.id.btn_phone_open);

        // A missing type extra reads as 0, so any value other than 1 later gets the voice title.
        type = getIntent().getIntExtra("type", 0);
        callPhone = getIntent().getStringExtra("callphone");
        imageUrl = getIntent().getStringExtra("image");
        guid = getIntent().getStringExtra("guid");
        userName = getIntent().getStringExtra("username");
        community = getIntent().getStringExtra("community");
        name = getIntent().getStringExtra("name");
        python = getIntent().getStringExtra("python");
        pythonTime = getIntent().getStringExtra("python_time");
    }

    @Override
    public void initListener() {
        titleText.setText(type == 1 ? R.string.phone_title_video : R.string.phone_title_voice);
        // With no name extra the caller's phone number is shown instead.
        nameText.setText(TextUtils.isEmpty(name) ? callPhone : name);
        communityText.setText(community);
        stateText.setText(R.string.phone_state_calling);
        // The image loads only when a URL came with the call; otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(imageUrl)) {
            GlideLoader.loadPlaceholder(imageUrl, R.drawable.phone_image_placeholder, R.drawable.phone_image_placeholder, image);
        }
        answerButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_phone_answer) {
            MQTTServiceManager.getInstance().sendMessage(python, "answer", new MQBackPY("answer", pythonTime));
            // After answering, the answer button is hidden so the answer reply cannot be sent
            // twice; hang-up and open stay available.
            stateText.setText(R.string.phone_state_talking);
            answerButton.setVisibility(View.GONE);
        } else if (id == R.id.btn_phone_hangup) {
            MQTTServiceManager.getInstance().sendMessage(python, "hangUp", new MQBackPY("hangUp", pythonTime));
            // The screen closes right after sending hangUp; no reply from the caller is awaited.
            finish();
        } else if (id == R.id.btn_phone_open) {
            openDoor();
        }
    }

    private void openDoor() {
        Map<String, String> params = new HashMap<>();
        params.put("gate_guid", guid);
        // Opening the door does not depend on the call state and leaves this screen open. Success
        // shows the fixed success string, and failure shows the server's message.
        requestPost(UrlConstants.getUrlKeyOpen(), params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String data) {
                showToast(getResString(R.string.key_open_success));
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 对方挂断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData mqttData) {
        // Only the command field is checked, so any MqttData whose c is hangUp closes this screen.
        if ("hangUp".equals(mqttData.getC())) {
            finish();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
