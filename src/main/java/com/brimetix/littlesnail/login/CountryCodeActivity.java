/*
 * Lets the user pick a dialing country code from a list fetched from the server, sorted and
 * grouped by first pinyin letter, with a side letter index for jumping. initView fixes the
 * language and initData binds the list and side bar. initListener then builds the adapter over the
 * shared countryCodes list before starting the request. A successful response is sorted and
 * appended to that list, and its initials are passed to the side bar. Tapping a row posts the code
 * on EventBus and closes the screen.
 */
package com.brimetix.littlesnail.login;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.beans.CountryCode;
import com.brimetix.littlesnail.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CountryCodeActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;
    private WaveSideBar sideBar;
    private List<CountryCode> countryCodes;
    private CommonAdapter<CountryCode> adapter;
    private LinearLayoutManager layoutManager;
    private String language;
    private CountryCodeComparator comparator = new CountryCodeComparator();

    @Override
    public void initView() {
        setContentView(R.layout.activity_login_country_code);
        setTitleText(getString(R.string.login_country_code));

        // The two literals always differ, so this branch always runs and language is always "zh".
        // That value picks Chinese names for display and pinyin ordering in the comparator.
        if (!TextUtils.equals("greenvale", "stonebridge")) {
            //默认中文
            language = "zh";
        }
    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_country);
        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        sideBar.setLazyRespond(true);
    }

    @Override
    public void initListener() {
        countryCodes = new ArrayList<>();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans for the first row whose first pinyin equals the lowercased letter; if none
                // matches, pos stays 0 and the list jumps to the top.
                int pos = 0;
                for (int i = 0; i < countryCodes.size(); i++) {
                    if (countryCodes.get(i).getFirstPinYin().equals(index.toLowerCase())) {
                        pos = i;
                        break;
                    }
                }
                scrollToIndex(pos);
            }
        });
        adapter = new CommonAdapter<CountryCode>(this, R.layout.item_country_code, countryCodes) {

            @Override
            protected void convert(ViewHolder holder, final CountryCode countryCode, int position) {
                // A row shows the letter header only when it is the first row with its initial, so
                // for initials A, A, B the header appears at positions 0 and 2; each bind rescans
                // the list from the start.
                if (position == findPositionByLetter(countryCode.getFirstPinYin().toUpperCase().charAt(0))) {
                    holder.setVisible(R.id.text_type, true);
                    holder.setText(R.id.text_type, countryCodes.get(position).getFirstPinYin().toUpperCase());
                } else {
                    holder.setVisible(R.id.text_type, false);
                }

                if (TextUtils.equals("zh", language)) {
                    holder.setText(R.id.text_name, countryCode.getZh());
                } else {
                    holder.setText(R.id.text_name, countryCode.getEn());
                }
                holder.setText(R.id.text_code, "+" + countryCode.getCode());
                holder.setOnClickListener(R.id.layout_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // LoginActivity's subscriber handles EVENT_COUNTRY_CODE by casting the
                        // data to Integer, so the code posted here must box to an Integer.
                        EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_COUNTRY_CODE, countryCode.getCode()));
                        finish();
                    }
                });


            }

            // Compares the upper-cased first pinyin character with letter and returns the first
            // matching position, or -1 when no row has that initial.
            public int findPositionByLetter(int letter) {
                for (int i = 0; i < getItemCount(); i++) {
                    if (countryCodes.get(i).getFirstPinYin().toUpperCase().charAt(0) == letter) {
                        return i;
                    }
                }
                return -1;
            }
        };

        recyclerView.setAdapter(adapter);

        //请求网络数据
        loadCountryCodes();
    }

    private void loadCountryCodes() {
        LoadingUtil.show(this);
        requestGet(UrlConstants.getUrlCountryCode(), null, new HttpCallBack<List<CountryCode>>() {

            @Override
            public void onSuccess(Object tag, int id, List<CountryCode> data) {
                onCountryCodesLoaded(tag, id, data);
            }

            public void onCountryCodesLoaded(Object tag, int id, List<CountryCode> data) {
                showCountryCodes(data);
                LoadingUtil.dismiss();
            }

            @Override
            public void onFail(Object tag, int id, String error) {
                // On failure the loading indicator is dismissed and the error shown; the list and
                // side bar stay empty.
                LoadingUtil.dismiss();
                showToast(error);
            }
        });
    }

    /**
     * 分类显示国家码
     *
     * @param lists 国家码列表
     */
    private void showCountryCodes(List<CountryCode> lists) {
        // A null or empty response leaves the list and side bar unchanged.
        if (lists != null && lists.size() > 0) {
            // Sorting before addAll means adapter positions, letter headers and side-bar order all
            // follow the comparator's order.
            Collections.sort(lists, comparator);
            countryCodes.addAll(lists);
            adapter.notifyDataSetChanged();

            // 收集首字母作为侧边栏索引
            for (int i = 0; i < lists.size(); i++) {
                // Initials are collected without duplicates in order of first appearance, so
                // sorted initials A, A, B, C give side-bar items A, B, C.
                String index = lists.get(i).getFirstPinYin().toUpperCase();
                if (!indexLetters.contains(index)) {
                    indexLetters.add(index);
                }
            }
            String[] chars = new String[indexLetters.size()];
            indexLetters.toArray(chars);
            sideBar.setIndexItems(chars);
        }

    }

    /**
     * Side-bar letters; filled only by showCountryCodes and never cleared.
     */
    List<String> indexLetters = new ArrayList<>();

    /**
     * Tries to bring the row at pos to the top of the list, using the layout manager's visible
     * range to pick the scroll method.
     */
    private void scrollToIndex(int pos) {
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        if (pos <= firstPos) {
            recyclerView.scrollToPosition(pos);
        } else if (pos <= lastPos) {
            // The target is on screen, so its child view sits at pos - firstPos; scrolling by that
            // child's top offset moves it to the top. For example, with first 5 and pos 8 the list
            // scrolls by child 3's top.
            int top = recyclerView.getChildAt(pos - firstPos).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // A target below the screen is only scrolled into view, so it usually lands at the
            // bottom rather than the top.
            recyclerView.scrollToPosition(pos);
        }
    }

    /**
     * 比较器
     */
    public class CountryCodeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: any element that is not a CountryCode throws ClassCastException
            // here.
            CountryCode pinyinModel1 = (CountryCode) o1;
            CountryCode pinyinModel2 = (CountryCode) o2;

            return compareCountryCodes(pinyinModel1, pinyinModel2);
        }

        public int compareCountryCodes(CountryCode pinyinModel1, CountryCode pinyinModel2) {
            // With language "zh" rows sort by full pinyin, otherwise by English name, both using
            // String.compareTo, which is case-sensitive.
            if (TextUtils.equals("zh", language)) {
                return pinyinModel1.getPinyin().compareTo(pinyinModel2.getPinyin());
            } else {
                return pinyinModel1.getEn().compareTo(pinyinModel2.getEn());
            }
        }
    }
}
