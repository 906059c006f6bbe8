/*
 * Lets the user search projects by keyword and pick one to apply for a key, with results paged 20
 * at a time. searchKeyword requests page 1 and showSearchResult replaces the list. Pulling up on
 * the refresh layout calls loadNextPage, and appendResults adds those items and advances page.
 * loadNextPage resends lastKeyword, and editing the text can clear both the list and lastKeyword.
 * An item whose open_key_apply is "0" only offers a dial link, while any other item opens
 * ApplyKeyBuildingActivity, and the screen closes itself on an EVENT_FINISH bus event.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.SearchAreaInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeySearchActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<SearchAreaInfo.DataSearchItem> dataList;
    private CommonAdapter<SearchAreaInfo.DataSearchItem> adapter;
    private ImageView backImage;
    private EditText searchEdit;
    private ImageView clearImage;
    private TextView searchButton;
    /**
     * Keyword of the last search sent. searchKeyword refuses to resend an equal keyword,
     * loadNextPage sends it again as project_name, and the text watcher can reset it to null.
     */
    private String lastKeyword;
    /**
     * Last page shown for lastKeyword, counting from 1. searchKeyword resets it, and it only grows
     * after a next page arrives with items.
     */
    private int page = 1;
    /**
     * Empty-state view, shown when a first-page search returns no items or fails.
     */
    private LinearLayout doneView;
    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_search);
        setTitle(getString(R.string.apply_key_record));
    }

    @Override
    public void initData() {
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.apply_key_search_xrecy);
        backImage = (ImageView) findViewById(R.id.search_back_iv);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearImage = (ImageView) findViewById(R.id.search_del_input_text);
        searchButton = (TextView) findViewById(R.id.search_button);
        doneView = (LinearLayout) findViewById(R.id.search_done_view);
        backImage.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        // The keyboard's search key runs the same search as the search button. Returning true
        // consumes only the search action, so other actions keep their default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchKeyword();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initListener() {
        // The list must exist before the adapter is built, because the adapter is given this same
        // list. Every later change goes through it and is followed by notifyDataSetChanged.
        dataList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CommonAdapter<SearchAreaInfo.DataSearchItem>(this,R.layout.item_search,dataList){

            @Override
            protected void convert(ViewHolder holder, SearchAreaInfo.DataSearchItem item, int position) {
                TextView textName = (TextView)holder.getView(R.id.text_name);
                textName.setText(item.getProject_name());
                holder.setText(R.id.text_text,item.getProject_name_path());
                TextView textContact = (TextView)holder.getView(R.id.text_contact);
                TextView textNoOpen = (TextView)holder.getView(R.id.text_no_open);
                // Items with open_key_apply "0" are shown grey, with the "not open" label and an
                // underlined contact link that dials the project manager. The row click is set to
                // null so a recycled holder drops any listener left from an open item.
                if (TextUtils.equals(item.getOpen_key_apply(),"0")){
                    textName.setTextColor(getResources().getColor(R.color.black_999));
                    textNoOpen.setVisibility(View.VISIBLE);
                    textContact.setVisibility(View.VISIBLE);
                    textContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    holder.setOnClickListener(R.id.layout_property, null);
                    textContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZghlUtil.dial(item.getProject_manager_phone());
                        }
                    });
                }else {
                    // Open items hide the label and link again in case a recycled row showed them.
                    // Their row click builds a SelectedInfo whose city has region id 0 and the
                    // project path as its name, and whose area has the project uid and name.
                    textName.setTextColor(getResources().getColor(R.color.black_333));
                    textNoOpen.setVisibility(View.GONE);
                    textContact.setVisibility(View.GONE);
                    holder.setOnClickListener(R.id.layout_property, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CityInfo city = new CityInfo();
                            city.setRegion_id(0);
                            city.setRegion_name(item.getProject_name_path());
                            AeraInfo aera = new AeraInfo();
                            aera.setUid(item.getUid());
                            aera.setProject_name(item.getProject_name());
                            SelectedInfo selected = new SelectedInfo();
                            selected.setCity(city);
                            selected.setAera(aera);
                            Intent intent = new Intent(ApplyKeySearchActivity.this, ApplyKeyBuildingActivity.class);
                            intent.putExtra("selectedInfo",selected);
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);


        // Loading more is the only pull gesture, since refresh is turned off. The result handlers
        // switch load-more on or off depending on how many items came back.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
    }

    private class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The list is cleared only when the text is non-empty, differs from lastKeyword and
            // the list has items. lastKeyword is reset only in that case, so searching the old
            // word again is then accepted. Emptying the field leaves the results as they are.
            String content = s.toString();
            if (!TextUtils.isEmpty(content)){
                if (content.equals(lastKeyword)) return;
                if (dataList.size() == 0) return;
                lastKeyword = null;
                dataList.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showSearchResult(SearchAreaInfo info){
        List<SearchAreaInfo.DataSearchItem> data = info.getData();
        // A full page of 20 may have more behind it, so load-more is enabled, while fewer than 20
        // or no data turns it off. For example, 20 items enable it and 7 items disable it.
        if (data==null || data.size() < 20){
            refreshLayout.setEnableLoadMore(false);
        }else {
            refreshLayout.setEnableLoadMore(true);
        }
        if (data==null || data.size() == 0){
            doneView.setVisibility(View.VISIBLE);
        }else {
            doneView.setVisibility(View.GONE);
        }
        // Replaces rather than appends, because this is page 1 of a new keyword.
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back_iv:
                finish();
                break;
            case R.id.search_del_input_text:
                searchEdit.setText("");
                break;
            case R.id.search_button:
                searchKeyword();
                break;
            default:break;
        }
    }

    /**
     * An empty field or the same keyword as last time only shows a toast. Otherwise page 1 of 20
     * items is requested behind a loading indicator.
     */
    private void searchKeyword(){
        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)){
            Toast.makeText(activity,getResString(R.string.please_input_keyword),Toast.LENGTH_SHORT).show();
            return;
        }
        if (keyword.equals(lastKeyword)){
            Toast.makeText(activity,getResString(R.string.please_input_new_keyword),Toast.LENGTH_SHORT).show();
            return;
        }
        lastKeyword = keyword;
        // a new search starts again from the first page
        page = 1;
        LoadingUtil.show(this,"");
        String url = UrlConstants.getUrlMineApplySearch();
        HashMap<String, String> params = new HashMap<>();
        params.put("project_name",lastKeyword);
        params.put("page","" + page);
        params.put("size","20");
        requestGet(url, params, new HttpCallBack<SearchAreaInfo>() {

            @Override
            public void onSuccess(Object o, int code, SearchAreaInfo searchAreaInfo) {
                LogUtil.e("onSuccess", searchAreaInfo.toString());
                LoadingUtil.dismiss();
                showSearchResult(searchAreaInfo);
            }

            @Override
            public void onFail(Object o, int code, String s) {
                LogUtil.e("onFail");
                LoadingUtil.dismiss();
                // A failed first search shows the empty view but leaves the previous list on
                // screen.
                doneView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests page + 1 for lastKeyword without changing page, which only moves in appendResults
     * once items arrive, so a failed load asks for the same page next time. For example, with page
     * 2 shown it requests page 3, and page becomes 3 only if that response has items.
     */
    private void loadNextPage(){
        int nextPage = page + 1;
        String url = UrlConstants.getUrlMineApplySearch();
        HashMap<String, String> params = new HashMap<>();
        params.put("project_name",lastKeyword);
        params.put("page","" + nextPage);
        params.put("size","20");
        requestGet(url, params, new HttpCallBack<SearchAreaInfo>() {

            @Override
            public void onSuccess(Object o, int code, SearchAreaInfo searchAreaInfo) {
                LogUtil.e("onSuccess", searchAreaInfo.toString());
                // The footer must be told loading is over on both success and failure, or it keeps
                // showing its loading state.
                refreshLayout.finishLoadMore();
                appendResults(searchAreaInfo);
            }

            @Override
            public void onFail(Object o, int code, String s) {
                LogUtil.e("onFail");
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void appendResults(SearchAreaInfo info){
        List<SearchAreaInfo.DataSearchItem> data = info.getData();
        // An empty next page marks the end, so load-more is turned off and page is not advanced. A
        // shorter but non-empty page still leaves load-more enabled here.
        if (data==null || data.size() == 0){
            refreshLayout.setEnableLoadMore(false);
            return;
        }
        if (data != null && data.size() > 0){
            page ++;
            dataList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes this screen when EVENT_FINISH is posted, as ApplyKeySuccessActivity does when it
     * opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean data) {
        int code = data.getCode();
        if (code == ZgUIEventConstants.EVENT_FINISH) {
            finish();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
