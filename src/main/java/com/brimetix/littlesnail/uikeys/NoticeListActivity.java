/*
 * Shows a paged, pull-to-refresh list of notices. Each row can be swiped to reveal a delete action
 * or tapped to open the detail screen. initData registers the refresh and load-more listeners,
 * creates the adapter over the shared notices list and loads page 1. loadNotices is the single
 * fetch path, and pageIndex is its shared cursor: refresh and delete reset it to 1, while
 * load-more advances it. Refresh results replace the list and load-more results are appended. The
 * empty view and load-more availability follow the list size after each load.
 */
package com.brimetix.littlesnail.uikeys;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uikeys.beans.NoticeItem;
import com.brimetix.littlesnail.views.swipe.SwipeItemLayout;
import com.brimetix.littlesnail.views.swipe.SwipeMenuRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告-列表、删除
 */
public class NoticeListActivity extends BaseTitleActivity {

    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;
    private SwipeMenuRecyclerView recyclerView;

    private CommonAdapter<NoticeItem> adapter;
    /**
     * Passed to the adapter at construction and changed in place with clear and addAll rather than
     * replaced, so notifyDataSetChanged sees the new contents.
     */
    private List<NoticeItem> notices = new ArrayList<>();
    /**
     * 1-based page cursor sent as the page parameter; it has to match the page last requested so
     * that a failed load-more can step back by one.
     */
    private int pageIndex = 1;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_notice_list);

        setTitleText(getResString(R.string.notice_announcement));
    }

    @Override
    public void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recy_notice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Resetting to page 1 with refresh=true makes the success handler clear the list
                // before adding the first page.
                pageIndex = 1;
                loadNotices(true, 30);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, so the request asks for the next page;
                // a failed load-more steps it back.
                pageIndex++;
                loadNotices(false, 30);
            }
        });

        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);

        adapter = new CommonAdapter<NoticeItem>(this, R.layout.item_notice_announcement, notices) {
            @Override
            protected void convert(ViewHolder holder, NoticeItem item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(final ViewHolder holder, final NoticeItem item, int position) {
                holder.setText(R.id.tv_notice_title, item.getNotice_title());
                holder.setText(R.id.tv_notice_time,
                        formatRelativeTime(item.getCreated_at() * 1000L));
                holder.setText(R.id.tv_notice_from,
                        formatSource(item.getNotice_source(), item.getProject_name()));
                holder.setText(R.id.tv_notice_msg, item.getNotice_body());
                // Status 0 shows the unread dot and any other value hides it. Both branches set
                // visibility because a recycled holder keeps whatever the previous item left.
                if (item.getStatus() == 0) {
                    holder.setVisible(R.id.img_dot, true);
                } else {
                    holder.setVisible(R.id.img_dot, false);
                }
                SwipeItemLayout itemLayout = holder.getView(R.id.delete_swipe);
                // A recycled row may still be swiped open from its previous item, so it is closed
                // before use.
                itemLayout.close();
                itemLayout.addSwipeListener(new SwipeItemLayout.SwipeListener() {
                    // While swiping, the time is hidden and the right-hand message view shown;
                    // closing the swipe restores both.
                    @Override
                    public void onSwipeStartMove(SwipeItemLayout layout) {
                        holder.setVisible(R.id.tv_notice_time, false);
                        holder.setVisible(R.id.tv_notice_msg_right, true);
                    }

                    @Override
                    public void onSwipeClose(SwipeItemLayout layout) {
                        holder.setVisible(R.id.tv_notice_time, true);
                        holder.setVisible(R.id.tv_notice_msg_right, false);
                    }

                    @Override
                    public void onSwipeOpen(SwipeItemLayout layout) {
                    }
                });
                holder.setOnClickListener(R.id.text_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotice(item.getUid());
                    }
                });
                holder.setOnClickListener(R.id.delete_swipe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openNotice passes the status before it is set to 1 here, so the detail
                        // screen still posts the read event for an unread notice. The dot is then
                        // hidden without reloading the list.
                        openNotice(item.getUid(), item.getNotice_source(), item.getStatus());
                        item.setStatus(1);
                        holder.setVisible(R.id.img_dot, false);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        LoadingUtil.show(this);
        loadNotices(true, 30);
    }

    private String formatSource(String source, String projectName) {
        // Puts the source first and the project name in full-width brackets, e.g. source "A" and
        // project "B" give "A 【B】".
        return String.format("%1$s 【%2$s】", source, projectName);
    }

    /**
     * The notice source is passed as the title extra, so the detail screen shows the source as its
     * title whenever it is non-empty.
     */
    private void openNotice(String uid, String title, int status) {
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("notice_uid", uid);
        intent.putExtra("title", title);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    private void deleteNotice(String uid) {
        LoadingUtil.show(this);
        Map<String, String> map = new HashMap<>();
        // The uid is appended to the notice URL as a path segment; the parameter map stays empty.
        requestDelete(UrlConstants.getUrlNotice() + "/" + uid, map,
                new HttpCallBack<List<NoticeItem>>() {
                    @Override
                    public void onSuccess(Object objTag, int responseId,
                                          List<NoticeItem> obj) {
                        // Reloads from page 1 so the list reflects the deletion; rows from later
                        // pages are dropped, because a refresh clears the list before adding.
                        pageIndex = 1;
                        loadNotices(true, 30);
                        showToast(getResString(R.string.deletesucc));
                        LoadingUtil.dismiss();
                    }

                    @Override
                    public void onFail(Object req, int errorCode, String errorMsg) {
                        LoadingUtil.dismiss();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 获取公告消息列表
     *
     * @param refresh 是否是下拉刷新
     * @param pageSize 每页条数
     */
    private void loadNotices(final boolean refresh, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("page", pageIndex + "");
        map.put("size", pageSize + "");
        requestGet(UrlConstants.getUrlNotice(), map, new HttpCallBack<List<NoticeItem>>() {
            @Override
            public void onSuccess(Object objTag, int responseId, List<NoticeItem> obj) {
                // Only a refresh clears the list first, while load-more appends. A null or empty
                // page adds nothing but still stops both the refresh and the load-more indicators.
                if (refresh) {
                    notices.clear();
                }
                if (obj != null && obj.size() > 0) {
                    notices.addAll(obj);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                LoadingUtil.dismiss();
                // The empty view depends on the whole list, not on the last page. An empty
                // load-more page after earlier rows keeps the rows shown and load-more enabled.
                if (notices.size() == 0) {
                    showEmptyView();
                } else {
                    emptyText.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFail(Object req, int errorCode, String errorMsg) {
                LoadingUtil.dismiss();
                // A failed refresh shows the empty view, which disables load-more. A failed
                // load-more undoes the pageIndex increment, so the next attempt requests the same
                // page again.
                if (refresh) {
                    showEmptyView();
                } else {
                    pageIndex--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getResString(R.string.no_announcement));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        // Load-more stays disabled while the empty view is shown; rows arriving turn it back on.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 格式化时间，取日期中的日
     */
    public static String formatDay(long time) {
        Date date = new Date(time);
        // Two-digit day of the month in the default time zone, e.g. "05" for the fifth.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(date);
    }

    /**
     * 格式化时间，取时:分
     */
    public static String formatHourMinute(long time) {
        Date date = new Date(time);
        // 24-hour time with leading zeros, e.g. 9:05 pm gives "21:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    public String formatRelativeTime(long time) {
        String day = NoticeListActivity.formatDay(time);
        String curDay = NoticeListActivity.formatDay(System.currentTimeMillis());
        // Only days of the month are compared: both day strings are parsed to ints and subtracted,
        // so today the 12th and an event on the 11th give 1.
        int eventDay = Integer.valueOf(day);
        int curNow = Integer.valueOf(curDay);
        int difValue = curNow - eventDay;
        // 只比较日，需限定在两天之内，避免把上个月同一天当成今天
        boolean recent = System.currentTimeMillis() - time < 2 * 24 * 60 * 60 * 1000L;
        String result;
        // A time counts as today when the day difference is 0 and as yesterday when it is 1, each
        // within the last 48 hours. For example, an event at 23:00 on the 11th seen at 08:00 on
        // the 12th has difference 1 and is 9 hours old, so it shows as yesterday. Across a month
        // boundary the difference is negative, e.g. 1 minus 31 gives -30, so such times fall
        // through to the full date.
        if (difValue == 0 && recent) {
            result = getResString(R.string.today) + " " + NoticeListActivity.formatHourMinute(time);
        } else if (difValue == 1 && recent) {
            result = getResString(R.string.yesterday) + " " + NoticeListActivity.formatHourMinute(time);
        } else {
            Date date = new Date(time);
            // Every other case is formatted with the pattern held in the time_type1 string
            // resource.
            SimpleDateFormat format = new SimpleDateFormat(getResString(R.string.time_type1));
            result = format.format(date);
        }
        return result;
    }
}
