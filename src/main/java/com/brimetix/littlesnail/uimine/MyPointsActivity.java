/*
 * Shows the user's points for one month: the total, the month's gains and costs, and a paged list
 * of point records fetched from the server. initData looks up the views and builds the list
 * adapter, and initListener needs those views, so it must run after initData. initListener builds
 * the last six months, shows the newest one and loads its first page with the loading dialog, then
 * wires pull-to-refresh and load-more. Both of those reuse the shared `month` and `page` fields. A
 * popup of the six months lets the user switch month, which starts paging over from page 1.
 */
package com.brimetix.littlesnail.uimine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.others.ZGHLHeader;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.PointMonth;
import com.brimetix.littlesnail.uimine.beans.PointsInfo;
import com.brimetix.littlesnail.uimine.beans.PointsInfoItem;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPointsActivity extends BaseActivity {
	private ImageView imgBack;//返回按钮
	/**
	 * Used only as the anchor whose window the month popup is shown in.
	 */
	private View tagView;//标记，用来显示popu

	private SmartRefreshLayout refreshLayout;

	private TextView pointsAll;//总积分
	private TextView timeView;//时间
	private TextView pointsGet;//获取
	private TextView pointsCast;//消耗

	private RecyclerView recyclerView;
	private CommonAdapter<PointsInfoItem> adapter;
	/**
	 * The same list object the adapter reads, so changes here show after notifyDataSetChanged;
	 * page 1 replaces its contents and later pages append.
	 */
	private List<PointsInfoItem> items = new ArrayList<>();

	private PopupWindow popupWindow;

	/**
	 * Filled once by initMonths, newest month first, and also the data of the popup's adapter.
	 */
	private List<PointMonth> months = new ArrayList<>();

	/**
	 * Page to ask for next; reset to 1 on refresh and on a month change, and raised by one before
	 * each load-more.
	 */
	private int page = 1;//页码

	/**
	 * Month of the latest request, as the year followed by a two-digit month from createMonth;
	 * loadPoints sets it and compares it in onSuccess.
	 */
	private String month;//显示的月份

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_points);
	}

	@Override
	public void initData() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		// Pushes the back button below the status bar plus 10dp; the cast holds only while the
		// button sits in a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgBack.getLayoutParams();
		layoutParams.topMargin = getStatusBarHeight() + AppUtils.dp2px(10);
		imgBack.setLayoutParams(layoutParams);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tagView = findViewById(R.id.view_tag);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
		pointsAll = (TextView) findViewById(R.id.tv_points_all);
		timeView = (TextView) findViewById(R.id.tv_time);
		pointsGet = (TextView) findViewById(R.id.tv_points_get);
		pointsCast = (TextView) findViewById(R.id.tv_points_cast);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CommonAdapter<PointsInfoItem>(this, R.layout.item_mine_my_points, items) {
			@Override
			protected void convert(ViewHolder holder, PointsInfoItem item, int position) {
				bindItem(holder, item, position);
			}

			protected void bindItem(ViewHolder holder, PointsInfoItem item, int position) {
				holder.setText(R.id.text_name, item.getPoint_name());
				holder.setText(R.id.text_time, item.getCreated_at());
				holder.setText(R.id.text_point, item.getPoint_value());
			}
		};
		recyclerView.setAdapter(adapter);

		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
	}

	@Override
	public void initListener() {
		// initMonths appends to `months`, and this is its only caller, so the list holds exactly
		// six entries.
		PointMonth month = initMonths();
		timeView.setText(month.getMonthName());

		// The first load passes keepState false, so it is the only load that shows the loading
		// dialog.
		loadPoints(false, month.getMonth() + "", 1);

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				page = 1;
				// A short page or a failure turns load-more off, so a refresh has to turn it back
				// on.
				refreshLayout.setEnableLoadMore(true);
				loadPoints(true, MyPointsActivity.this.month, page);
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				page++;
				loadPoints(true, MyPointsActivity.this.month, page);
			}
		});

		refreshLayout.setRefreshHeader(new ZGHLHeader(this));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.setHeaderHeight(60);
	}

	/**
	 * 加载积分信息
	 *
	 * @param keepState 是否保持状态，即不显示dialog等提示，只有在初始刷新时需要dialog提示
	 * @param monthParams      查询月份
	 * @param pageParams       页码
	 */
	private void loadPoints(boolean keepState, String monthParams, int pageParams) {
		// Stored before the request goes out, so an answer for an earlier month no longer matches
		// in onSuccess.
		this.month = monthParams;

		if (!keepState) {
			LoadingUtil.show(this);
		}

		Map<String, String> map = new HashMap<>();
		map.put("month", monthParams);
		map.put("page", "" + pageParams);
		// Page size 100 is also the threshold showPoints uses to decide that no more pages exist.
		map.put("size", "100");
		requestGet(UrlConstants.getPoint(), map, new HttpCallBack<PointsInfo>() {
			@Override
			public void onSuccess(Object obj, int code, PointsInfo data) {
				// A month picked since this request was sent has its own request; this answer is dropped.
				if (!TextUtils.equals(monthParams, MyPointsActivity.this.month)) {
					return;
				}
				// The list is cleared before the null check, so an empty answer for page 1 leaves
				// an empty list, which the else branch then redraws.
				if (pageParams == 1) {
					items.clear();
				}
				if (data != null) {
					showPoints(data);

					// Called even when keepState was true and no dialog was shown.
					LoadingUtil.dismiss();
				} else {
					// A null body is handled as a failure: toast "暂无数据", dialog dismissed,
					// indicators stopped and load-more disabled.
					onFail(obj, -1, "暂无数据");
					adapter.notifyDataSetChanged();
				}
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
			}

			@Override
			public void onFail(Object obj, int code, String msg) {
				ToastUtils.show(msg);

				LoadingUtil.dismiss();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				// Load-more stays off after any failure until a refresh or a month change turns it
				// on again.
				refreshLayout.setEnableLoadMore(false);
			}
		});
	}

	/**
	 * 显示积分数据。数据通过2个参数进行控制；一个月份一个页码
	 */
	private void showPoints(PointsInfo pointsInfo) {
		// Load-more stays off once a page comes back shorter than the 100 items asked for.
		if (pointsInfo.getData() == null || pointsInfo.getData().getData().size() < 100) {
			refreshLayout.setEnableLoadMore(false);
		}

		// Total, gained and spent are overwritten by every page, including load-more pages.
		pointsAll.setText("" + pointsInfo.getTotal());
		pointsGet.setText("获取：" + pointsInfo.getMonth_add_up_point());
		pointsCast.setText("消耗：" + pointsInfo.getMonth_cut_down_point());
		if (pointsInfo.getData() != null) {
			items.addAll(pointsInfo.getData().getData());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示弹出窗体
	 */
	private void showPopup() {
		// Built lazily. The touch handler in initPopup sets the field to null, so the next show
		// builds a fresh popup.
		if (popupWindow == null) {
			initPopup();
		}
		// NO_GRAVITY with offsets 0,0 places the popup at the window's top-left corner.
		popupWindow.showAtLocation(tagView, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 初始化弹出框，并绑定事件。绑定：选中月份，获取该月的最新数据填充recyclerview
	 */
	private void initPopup() {
		final RelativeLayout popupView = (RelativeLayout) getLayoutInflater().inflate(R.layout.popu_recyclerview, null,false);
		// The fourth argument makes the popup focusable, so it takes key and touch focus while it
		// is open.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A touch that reaches the root layout dismisses the popup and drops it. Returning false
		// does not consume the event.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupView != null && popupView.isShown()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view_pop);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		CommonAdapter<PointMonth> adapter = new CommonAdapter<PointMonth>(this, R.layout.item_mine_my_points_pop, months) {
			@Override
			protected void convert(ViewHolder holder, PointMonth item, int position) {
				bindMonth(holder, item, position);
			}

			protected void bindMonth(ViewHolder holder, final PointMonth month, int position) {
				holder.setText(R.id.text_name, month.getMonthName());
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking the month already shown only closes the popup. Any other month
						// reloads from page 1 without the loading dialog, with paging started over.
						if (!TextUtils.equals(MyPointsActivity.this.month, month.getMonth())) {
							page = 1;
							refreshLayout.setEnableLoadMore(true);
							// Passes keepState true, so unlike the first load no loading dialog is
							// shown.
							loadPoints(true, month.getMonth() + "", 1);
							timeView.setText(month.getMonthName());
						}
						// Only dismissed here, not set to null, so the same popup is reused on the
						// next tap.
						popupWindow.dismiss();
					}
				});
			}
		};
		recyclerView.setAdapter(adapter);


	}

	/**
	 * 初始化6个月数据
	 *
	 * @return 返回最新一个月的数据，方便初始化
	 */
	private PointMonth initMonths() {
		// Walks back six months from today, wrapping January to December of the year before.
		// Starting at month 2 gives 2, 1, 12, 11, 10, 9, with the year dropping by one after month
		// 1.
		PointMonth pointMonth;

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		for (int i = 0; i < 6; i++) {
			pointMonth = createMonth(year, month);
			months.add(pointMonth);
			month--;
			if (month == 0) {
				year--;
				month = 12;
			}
		}
		// Index 0 is the current month, because the loop adds it first.
		return months.get(0);
	}

	/**
	 * 传入年月，返回拼接好的PointMonth对象，月份为0X的格式，标题为X年0X月
	 *
	 * @param yearParams  年
	 * @param monthParams 月
	 */
	private PointMonth createMonth(int yearParams, int monthParams) {
		String month;
		String monthName;
		// Months below 10 get a leading zero, so the month part is always two digits. For a year
		// Y, month 3 gives Y followed by "03" and the name Y年03月, while month 11 gives Y followed
		// by "11".
		if (monthParams < 10) {
			month = yearParams + "0" + monthParams;
			monthName = yearParams + "年0" + monthParams + "月";
			return new PointMonth(month, monthName);
		} else {
			month = "" + yearParams + monthParams;
			monthName = yearParams + "年" + monthParams + "月";
			return new PointMonth(month, monthName);
		}

	}
}
