/*
 * Lists the rooms of the building chosen on earlier screens and lets the user pick one to continue
 * a key application. loadRooms fetches the rooms by building id, and showRooms sorts them by the
 * pinyin of their names and builds the side-bar letters. The side bar scrolls to the first room of
 * a letter. Tapping a room asks the server about that room first. On success, or after the phone
 * confirmation for code 1113, selectRoom stores the room in selectedInfo and opens
 * ApplyKeyAddMsgActivity. The screen closes itself when an EVENT_FINISH event arrives.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.PinyinUtils;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.PhoneConfirmDialog;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.RoomsInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.brimetix.littlesnail.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 选择房间
 */
public class ApplyKeyRoomsActivity extends BaseTitleActivity {

  private RoomComparator comparator;
  private LinearLayoutManager layoutManager;

  private RecyclerView recyclerView;
  private WaveSideBar sideBar;
  private TextView emptyText;
  private TextView selectedText;

  /**
   * Backing list of the adapter, filled by showRooms and read by position for clicks and side-bar
   * lookup.
   */
  private List<RoomsInfo> rooms;
  private CommonAdapter<RoomsInfo> adapter;

  /**
   * Arrives from the previous screen with city, aera and building set; this screen adds the room
   * and passes it on.
   */
  private SelectedInfo selectedInfo;

  /**
   * Distinct uppercase first letters of the room pinyin, in sorted room order, given to the side
   * bar.
   */
  List<String> indexLetters = new ArrayList<>();

  @Override
  public void initLayout() {
    setContentView(R.layout.activity_mine_apply_key_rooms);
    setTitle(getResString(R.string.room));
    selectedInfo = getIntent().getParcelableExtra("selectedInfo");
  }

  @Override
  public void initViews() {
    recyclerView = findViewById(R.id.recy_area);
    sideBar = findViewById(R.id.rooms_side_bar);
    emptyText = findViewById(R.id.text_empty);
    selectedText = findViewById(R.id.rooms_selected_text);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    sideBar.setLazyRespond(true);
    comparator = new RoomComparator();

    sideBar.setOnSelectIndexItemListener(
        new WaveSideBar.OnSelectIndexItemListener() {
          @Override
          public void onSelectIndexItem(String index) {
            // Falls back to 0, the top of the list, when no room matches; since rooms are sorted
            // by pinyin, the first match begins that letter's section. The index is lowercased, so
            // it matches only a lowercase getFirstPinYin.
            int position = 0;
            for (int i = 0; i < rooms.size(); i++) {
              if (rooms.get(i).getFirstPinYin().equals(index.toLowerCase())) {
                position = i;
                break;
              }
            }
            scrollToSection(position);
          }
        });
  }

  @Override
  public void initData() {
    // Runs first and needs selectedInfo from initLayout and selectedText from initViews.
    updateSelectedText();
    rooms = new ArrayList<>();
    adapter =
        new CommonAdapter<RoomsInfo>(this, R.layout.item_contact_property, rooms) {
          @Override
          protected void convert(ViewHolder holder, RoomsInfo item, int position) {
            bindItem(holder, item, position);
          }

          protected void bindItem(ViewHolder holder, RoomsInfo item, int position) {
            holder.setText(R.id.text_name, item.getRoom_name());
            holder.setVisible(R.id.img_tag, false);
          }
        };
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(
        new MultiItemTypeAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
            // Each tap first sends a request for the room, with its uid appended to the usergate
            // URL as a path segment; the loading dialog covers the request.
            LoadingUtil.show(ApplyKeyRoomsActivity.this, "");
            String url = UrlConstants.getUrlApplydoorUsergate() + "/" + rooms.get(position).getUid();
            requestGet(
                url,
                null,
                new HttpCallBack<String>() {
                  @Override
                  public void onSuccess(Object object, int code, String s) {
                    LogUtil.e("onSuccess", "" + s);
                    LoadingUtil.dismiss();
                    selectRoom(position);
                  }

                  @Override
                  public void onFail(Object object, int code, String msg) {
                    LogUtil.e("onFail");
                    LoadingUtil.dismiss();
                    // On 1113 the phone confirm dialog is shown with selectedInfo's phone, or
                    // "" when that is empty. Confirming proceeds as on success. Other codes show
                    // the server message as a toast.
                    if (code == 1113) {
                      PhoneConfirmDialog phoneDialog = new PhoneConfirmDialog(ApplyKeyRoomsActivity.this);
                      String needPhone = selectedInfo.getPhone();
                      phoneDialog.setPhone(TextUtils.isEmpty(needPhone) ? "" : needPhone);
                      phoneDialog.setOnConfirmListener(
                          new PhoneConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                              selectRoom(position);
                            }
                          });
                      phoneDialog.show();
                      return;
                    }
                    showToast(msg);
                  }
                });
          }

          @Override
          public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
          }
        });

    loadRooms();
  }

  private void showEmpty() {
    emptyText.setVisibility(View.VISIBLE);
    emptyText.setText(getResString(R.string.no_record));
    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
  }

  private void selectRoom(int position) {
    // Writes the room into the shared selectedInfo and sends the whole object forward; this screen
    // stays open until an EVENT_FINISH event.
    selectedInfo.setRooms(rooms.get(position));
    Intent next = new Intent(this, ApplyKeyAddMsgActivity.class);
    next.putExtra("selectedInfo", selectedInfo);
    startActivity(next);
  }

  private void updateSelectedText() {
    // Requires city, aera and building to be set; if one is null, its getter call throws.
    CityInfo city = selectedInfo.getCity();
    AeraInfo aera = selectedInfo.getAera();
    BuildingInfo building = selectedInfo.getBuilding();
    selectedText.setText(
        city.getRegion_name() + " " + aera.getProject_name() + " " + building.getBuilding_name());
  }

  private void loadRooms() {
    LoadingUtil.show(this, "");
    BuildingInfo building = selectedInfo.getBuilding();
    String url = UrlConstants.getUrlMineApplyRoom();

    Map<String, String> roomParams = new HashMap<>();
    // Rooms are requested for the uid of the selected building.
    roomParams.put("building_id", building.getUid());

    requestGet(
        url,
        roomParams,
        new HttpCallBack<List<RoomsInfo>>() {
          @Override
          public void onSuccess(Object object, int code, List<RoomsInfo> rooms) {
            LogUtil.e("onSuccess", "" + (rooms == null ? 0 : rooms.size()));
            LoadingUtil.dismiss();
            // A null or empty list shows the empty view, the same as a failed request.
            if (rooms == null || rooms.size() == 0) {
              showEmpty();
            } else {
              showRooms(rooms);
            }
          }

          @Override
          public void onFail(Object object, int code, String msg) {
            LogUtil.e("onFail");
            LoadingUtil.dismiss();
            showEmpty();
          }
        });
  }

  private void showRooms(List<RoomsInfo> rooms) {
    int count = rooms.size();
    for (int i = 0; i < count; i++) {
      // Each room name's pinyin becomes the sort key that RoomComparator reads.
      rooms.get(i).setCityPinyin(PinyinUtils.ccs2Pinyin(rooms.get(i).getRoom_name()));
    }

    // Sorted before copying into the adapter list, so the list and the side-bar letters follow the
    // same order.
    Collections.sort(rooms, comparator);
    this.rooms.addAll(rooms);
    adapter.notifyDataSetChanged();

    // Letters are kept unique in the order they first appear in the sorted list; e.g. first
    // letters a, a, b, d give A, B, D.
    for (int i = 0; i < count; i++) {
      String indexString = rooms.get(i).getFirstPinYin().toUpperCase();
      if (!indexLetters.contains(indexString)) {
        indexLetters.add(indexString);
      }
    }
    int indexCount = indexLetters.size();
    String[] indexLettersString = new String[indexCount];
    indexLetters.toArray(indexLettersString);
    sideBar.setIndexItems(indexLettersString);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(EventBusBean bean) {
    // Any EVENT_FINISH event delivered on the main thread closes this screen.
    if (bean.getCode() == ZgUIEventConstants.EVENT_FINISH) finish();
  }

  private void scrollToSection(int position) {
    int firstItem = layoutManager.findFirstVisibleItemPosition();
    int lastItem = layoutManager.findLastVisibleItemPosition();
    // A target at or above the first visible row is brought to the top by scrollToPosition.
    if (position <= firstItem) {
      recyclerView.scrollToPosition(position);
    } else if (position <= lastItem) {
      int top = recyclerView.getChildAt(position - firstItem).getTop();
      recyclerView.scrollBy(0, top);
    } else {
      // A target below the visible rows is only scrolled into view, which need not put it at the
      // top.
      recyclerView.scrollToPosition(position);
    }
  }

  /**
   * Raw Comparator that casts both arguments to RoomsInfo and orders by the full pinyin string
   * with String.compareTo, which is case-sensitive.
   */
  public class RoomComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      return compareRooms((RoomsInfo) o1, (RoomsInfo) o2);
    }

    public int compareRooms(RoomsInfo lhs, RoomsInfo rhs) {
      return lhs.getCityPinyin().compareTo(rhs.getCityPinyin());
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
