/*
 * Shows a lock's door-opening records in a paged, pull-to-refresh list, and first pushes logs read
 * from the lock over Bluetooth to the server. initData starts loadLockLogs, which posts one record
 * per password, IC card or fingerprint log entry. When every post has answered, or there is
 * nothing to post, a message to handler reloads page 1. initView wires refresh and load-more to
 * loadRecords, which fetches PAGE_SIZE items per page and keeps records, nextPage and lastPage in
 * step; the adapter reads records directly, so every change is followed by notifyDataSetChanged.
 */
package com.fenlanor.bluetoothlock.locks;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.LockUrlConfig;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.callback.BleMCallBack;
import com.fenlanor.bluetoothlock.locks.beans.LockLogBean;
import com.fenlanor.bluetoothlock.locks.beans.OpenDoorRecordBean;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.openui.utils.UtilsTemp;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙开门记录
 */
public class OpenDoorRecordActivity extends BaseTitleActivity {
    // 常量
    private static final int PAGE_SIZE = 10;
    
    // 控件
    private LinearLayout emptyLayout;       // 空布局
    private TextView emptyText;
    private RecyclerView recyclerView;      // 开门记录列表
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    
    // 适配器
    private CommonAdapter<OpenDoorRecordBean.DataBean> adapter;
    
    // 变量
    private BluetoothLockBean lockBean; // 锁信息
    private int lastPage = 1;     //最后一页
    /**
     * Set to the loaded page + 1 after every successful load, even an empty one. For example, with
     * last_page 3, loading pages 1 to 3 leaves nextPage at 4, so the next load-more reports no more data.
     */
    private int nextPage = 1;     //下一页
    private List<OpenDoorRecordBean.DataBean> records = new ArrayList<>();
    
    /**
     * Only message 1 is handled: it restarts paging at page 1, re-enables load-more and replaces
     * the list without showing the empty view, so an empty reload leaves any shown records cleared
     * but the empty hint untouched.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what==1){
                nextPage = 1;
                refreshLayout.setNoMoreData(false);
                loadRecords(false,true,nextPage);
            }
            
        };
    };

    /**
     * Counts upload requests still waiting for a response; the message to reload is sent when it
     * falls back to 0.
     */
    private int msg_cnt = 0; // 尚未上传完成的记录数
    /**
     * Read from preferences once, when the activity object is created.
     */
    private String operatorName = (String) LSSpUtil.get("user_phone", "");  // 上传记录的备注，默认为用户手机号，密码开锁时为密码
    /**
     * 从锁中读取开门日志并上传
     */
    private void loadLockLogs(){
        msg_cnt = 0;
        BleLockManager.getInstance(this).getLockLog(this, lockBean, new BleMCallBack.onGetLockLogCallBack() {
            @Override
            public void onSuccess(String lockLog) {
                // 获取到锁的记录日志
                List<LockLogBean> resultList = NetDataFormat.getDataByTArray(lockLog, LockLogBean.class);
                if (resultList != null && resultList.size() > 0) {
                    for (int i = 0; i < resultList.size(); i++) {
                        LockLogBean logBean = resultList.get(i);
                        String logType = "";
                        // Lock record types are mapped to server lr_type values: 4 to "2", 17 to
                        // "3", 20 to "4"; any other type is skipped before the counter is raised,
                        // so it is neither uploaded nor waited for.
                        if (logBean.getRecordType() == 4) {   // 密码开锁
                            logType = "2";
                        } else if (logBean.getRecordType() == 17) {  // ic卡开锁
                            logType = "3";
                        } else if (logBean.getRecordType() == 20) {  // 指纹开锁
                            logType = "4";
                        } else
                            continue;
                        msg_cnt ++;         // 要保存的消息加1
                        // 保存记录到服务器
                        Map<String, String> params = new HashMap<>();
                        // The lock gives milliseconds and the server string is built from whole
                        // seconds, e.g. 1234567 becomes "1234".
                        String time = logBean.getOperateDate() / 1000 + "";
                        params.put("lock_id", lockBean.getLock_uid());
                        params.put("lr_type", logType);
                        params.put("created_at", UtilsTemp.convertTimestamp(time));
                        // Password entries carry the password as remark; card and fingerprint
                        // entries carry operatorName.
                        params.put("lr_remark", logBean.getRecordType() == 4 ? logBean.getPassword() : operatorName);

                        requestPost(LockUrlConfig.getLockRecordUrl(), params, new HttpCallBack<String>() {
                            @Override
                            public void onSuccess(Object tag, int code, String response) {
                                msg_cnt--;
                                // Success and failure both decrement, so one failed upload does
                                // not stop the reload; with 3 uploads the third response brings
                                // the count from 1 to 0 and sends the message.
                                if (msg_cnt==0) {
                                    handler.sendEmptyMessage(1);
                                }
                            }

                            @Override
                            public void onFail(Object tag, int errorCode, String errorMessage) {
                                msg_cnt--;
                                if (msg_cnt==0) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        });
                    }
                }else {
                    // An empty or unparsable log has nothing to upload, so the list is reloaded at
                    // once.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFail(String err) {
                // A failed Bluetooth read still reloads the server list.
                handler.sendEmptyMessage(1);
            }
        });
    }
    
    @Override
    public void initData() {
        BleLockManager lockManager = BleLockManager.getInstance(this);
        lockManager.init();
        loadLockLogs();  // 锁日志同步到服务器

        adapter = new CommonAdapter<OpenDoorRecordBean.DataBean>(this, R.layout.item_opendoor_record, records) {
            @Override
            protected void convert(ViewHolder holder, OpenDoorRecordBean.DataBean data, int position) {
                TextView timeText = holder.getView(R.id.text_msg);
                TextView remarkText = holder.getView(R.id.text_name);
                TextView dateText = holder.getView(R.id.text_time);
                String time = UtilsTemp.formatDate(Long.parseLong(data.getCreated_at()));
                // The date header is shown only when this record's formatted date differs from the
                // previous record's, e.g. two records on the same day show one header, above the
                // first.
                if (position > 0) {
                    String pre_time = UtilsTemp.formatDate(Long.parseLong(records.get(position - 1).getCreated_at()));
                    if (time.equals(pre_time)) {
                        dateText.setVisibility(View.GONE);
                    } else {
                        dateText.setVisibility(View.VISIBLE);
                        dateText.setText(time);
                    }
                }else {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(time);
                }
                remarkText.setText(data.getLr_remark());
                int logType = data.getLr_type();
                //1 app蓝牙开门，2 密码开门，3 IC卡开门，4 指纹开门
                String type = getResString(R.string.openlock_app);
                if (logType == 1) {
                    type = getResString(R.string.openlock_app);
                } else if (logType == 2) {
                    type = getResString(R.string.openlock_pwd);
                } else if (logType == 3) {
                    type = getResString(R.string.openlock_iccard);
                } else if (logType == 4) {
                    type = getResString(R.string.openlock_finger);
                }
                // created_at is parsed as seconds and multiplied by 1000 for formatTime.
                timeText.setText(UtilsTemp.formatTime(Long.parseLong(data.getCreated_at())*1000)+" "+type);
            }
        };
        recyclerView.setAdapter(adapter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void initView() {
        lockBean = (BluetoothLockBean) this.getIntent().getParcelableExtra("key");

        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);   // 无内容时布局
        emptyText = findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.lockopendoor_empty));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 刷新控件
        refreshLayout = findViewById(R.id.refresh);
        // 刷新控制
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                nextPage = 1;
                refreshLayout.setNoMoreData(false);
                loadRecords(false, true, nextPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Loads only while the next page is within the last page reported by the server;
                // past it, load-more is closed with no more data.
                if (lastPage >= nextPage)
                    loadRecords(false, false, nextPage);
                else
                    refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
        // 加载开门记录
        loadRecords(true, true, 1);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_opendoorrecord);
        this.setTitle(getString(R.string.lockopendoor_record));
    }

    /**
     * 当开门列表为空时，显示空内容提示
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 当开门列表不为空时，隐藏空内容提示
     */
    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }
    
    /**
     * 开门记录数据加载
     */
    public void loadRecords(boolean showEmpty, boolean resetFlag, int page) {
        // Same base URL as the upload in loadLockLogs, with the lock uid appended as a path
        // segment.
        String url = LockUrlConfig.getLockRecordUrl() + "/" + lockBean.getLock_uid();
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", PAGE_SIZE + "");
        requestGet(url, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String response) {
                OpenDoorRecordBean realDataBean = NetDataFormat.getDataByT(response, OpenDoorRecordBean.class);
                // Advanced before the emptiness check, so even an empty page moves paging forward.
                nextPage = page + 1;
                // Refresh loads clear old records only after a successful response, so a failed
                // refresh keeps the current list.
                if (resetFlag)
                    records.clear();
                if (realDataBean == null || realDataBean.getData() == null || realDataBean.getData().size() <= 0) {
                    if (showEmpty) {
                        showEmptyView();
                    }
                } else {
                    // lastPage is only updated from non-empty pages.
                    lastPage = realDataBean.getLast_page();   //保存分页信息
                    hideEmptyView();
                    records.addAll(realDataBean.getData());
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, int errorCode, String errorMessage) {
                LogUtil.e("onFail");
                // On a failed first load the empty hint is shown; on refresh or load-more a toast
                // is shown and both indicators are stopped.
                if (showEmpty) {
                    showEmptyView();
                } else {
                    showToast(getResString(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
}
