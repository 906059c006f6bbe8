/*
 * Shows the user's key application records as a paged list with pull-to-refresh and load-more.
 * loadRecords fetches one page of ten by GET and is called for the first load, for a refresh and
 * for each further page. Its callback replaces or extends the shared records list, updates
 * currentPage and totalPages, and finishes the refresh indicators. Each item is bound to show a
 * status icon, an optional rejection remark, the formatted creation time, room, name and note.
 */
package com.brimetix.littlesnail.uimine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.others.ZGHLHeader;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.RecordInfo;
import com.brimetix.littlesnail.uimine.beans.RecordItemInfo;
import com.brimetix.littlesnail.uimine.util.ListDividerDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyKeyRecordActivity extends BaseTitleActivity {

  /**
   * Next page to request; after each successful load it is one past the page just loaded.
   */
  private int currentPage = 1;
  /**
   * Taken from last_page of the latest response; load-more stops once currentPage exceeds it.
   */
  private int totalPages = 1;
  private TextView emptyText;
  private RecyclerView recordList;
  private SmartRefreshLayout refreshLayout;
  private CommonAdapter<RecordItemInfo> adapter;
  private List<RecordItemInfo> records;

  @Override
  public void initLayout() {
    setContentView(R.layout.activity_mine_apply_key_record);
    setTitle(getString(R.string.apply_key_record));
  }

  @Override
  public void initViews() {
    refreshLayout = findViewById(R.id.refresh);
    recordList = findViewById(R.id.apply_key_record_xrecy);
    emptyText = findViewById(R.id.text_empty);
    refreshLayout.setOnRefreshListener(
        new OnRefreshListener() {
          @Override
          public void onRefresh(RefreshLayout refreshLayout) {
            // Pull-to-refresh reloads page 1 without the loading dialog and replaces the list.
            loadRecords(false, true, 1);
          }
        });
    refreshLayout.setOnLoadMoreListener(
        new OnLoadMoreListener() {
          @Override
          public void onLoadMore(final RefreshLayout layout) {
            // currentPage is the next page to load. Past totalPages, the footer finishes after
            // 1000 ms and is marked as having no more data.
            if (totalPages >= currentPage) {
              loadRecords(false, false, currentPage);
            } else {
              refreshLayout.finishLoadMore(1000, true, true);
            }
          }
        });
    refreshLayout.setRefreshHeader(new ZGHLHeader(this));
    refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    refreshLayout.setHeaderHeight(60);
  }

  @Override
  public void initData() {
    records = new ArrayList<>();
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recordList.setLayoutManager(layoutManager);
    recordList.addItemDecoration(new ListDividerDecoration());
    adapter =
        new CommonAdapter<RecordItemInfo>(this, R.layout.item_record, records) {
          private TextView status;
          private TextView reason;
          @Override
          protected void convert(ViewHolder holder, RecordItemInfo item, int position) {
            bindItem(holder, item, position);
          }

          protected void bindItem(ViewHolder holder, RecordItemInfo item, int position) {
            status = holder.getView(R.id.record_item_status);
            reason = holder.getView(R.id.record_item_unpass);
            String record_status = item.getRecord_status();
            // Status "1" and "2" hide the reason line; "3" shows the audit remark prefixed with
            // "*" only when the remark is not empty.
            if ("1".equals(record_status)) {
              reason.setVisibility(View.GONE);
              status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_wait_icon, 0, 0, 0);
            } else if ("2".equals(record_status)) {
              reason.setVisibility(View.GONE);
              status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_tongguo_icon, 0, 0, 0);
            } else if ("3".equals(record_status)) {
              status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_weitongguo_icon, 0, 0, 0);
              if (!TextUtils.isEmpty(item.getAudit_remark())) {
                reason.setVisibility(View.VISIBLE);
                reason.setText("*" + item.getAudit_remark());
              } else {
                reason.setVisibility(View.GONE);
              }
            }
            status.setText(item.getRecord_status_txt());
            // Appending "000" multiplies created_at by 1000 as text, e.g. 1500 becomes "1500000",
            // which formatTime reads as epoch milliseconds.
            holder.setText(R.id.record_item_time, formatTime(item.getCreated_at() + "000"));
            holder.setText(
                R.id.record_item_room_number,
                item.getProject() + " " + item.getBuilding() + " " + item.getRoom());
            holder.setText(
                R.id.record_item_name_and_type,
                item.getUser_realname() + "[" + item.getRecord_identity_txt() + "]");
            String remark = item.getRecord_remark();
            holder.setText(
                R.id.record_item_remarks, TextUtils.isEmpty(remark) ? getString(R.string.note_empty) : remark);
          }
        };
    recordList.setAdapter(adapter);
    // The initial load shows the loading dialog, and it is the only load whose empty result shows
    // the empty view.
    loadRecords(true, true, 1);
  }

  private void showEmpty() {
    emptyText.setVisibility(View.VISIBLE);
    emptyText.setText(getResString(R.string.no_record));
    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
  }

  public void loadRecords(final boolean showLoading, final boolean refresh, final int page) {
    if (showLoading) {
      LoadingUtil.show(this, "");
    }

    String url = UrlConstants.getUrlMineApplyRecord();

    Map<String, String> params = new HashMap<>();
    params.put("page", page + "");
    params.put("size", "10");

    requestGet(
        url,
        params,
        new HttpCallBack<RecordInfo>() {
          public void onSuccess(Object object, int code, RecordInfo recordInfo) {
            LogUtil.e("onSuccess", String.valueOf(recordInfo));
            // The page after the one just loaded, so a refresh starts paging over from page 2.
            currentPage = page + 1;
            if (showLoading) {
              LoadingUtil.dismiss();
            }
            // The list is cleared only when the response arrives, so old items stay visible while
            // a refresh is running.
            if (refresh) {
              records.clear();
            }
            // A pull-to-refresh that returns nothing leaves the list empty without the empty view,
            // because showLoading is false then.
            if (recordInfo == null || recordInfo.getData() == null || recordInfo.getData().size() <= 0) {
              if (showLoading) {
                showEmpty();
              }
            } else {
              emptyText.setVisibility(View.GONE);
              records.addAll(recordInfo.getData());
            }
            // totalPages keeps its old value when the response body is null.
            if (recordInfo != null) {
              totalPages = recordInfo.getLast_page();
            }
            // Both indicators are finished whichever one started the request.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            adapter.notifyDataSetChanged();
          }

          @Override
          public void onFail(Object object, int code, String msg) {
            LogUtil.e("onFail");
            // A failed initial load shows the empty view; a failed refresh or load-more keeps the
            // current items and shows a toast instead.
            if (showLoading) {
              LoadingUtil.dismiss();
              showEmpty();
            } else {
              showToast(getResString(R.string.load_more_fail));
              refreshLayout.finishRefresh();
              refreshLayout.finishLoadMore();
            }
          }
        });
  }

  private String formatTime(String time) {
    // The pattern starts with a space, so the formatted text does too; a non-numeric time makes
    // new Long throw NumberFormatException.
    SimpleDateFormat formatter = new SimpleDateFormat(" yyyy-MM-dd HH:mm");
    return formatter.format(new Long(time));
  }
}
