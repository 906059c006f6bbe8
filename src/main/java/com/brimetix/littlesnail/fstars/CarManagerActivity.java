/*
 * Parking menu screen with a title bar and four tappable rows. initView sets the layout, initData
 * finds each row and registers the activity as their shared click listener, and onClick routes by
 * view id. Each row opens MyCarNumberActivity, passing a different title through the "title"
 * extra.
 */
package com.brimetix.littlesnail.fstars;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseTitleActivity;
import com.brimetix.littlesnail.R;

public class CarManagerActivity extends BaseTitleActivity implements View.OnClickListener {
    private RelativeLayout bookParkingLayout;
    private RelativeLayout washCarLayout;
    private RelativeLayout myCarNumberLayout;
    private RelativeLayout myParkingLotLayout;

    @Override
    public void initView() {
        enableTitleBar();
        setContentView(R.layout.fs_activity_car_manager);
        setTitleText("停车管理");
    }

    @Override
    public void initData() {
        // These lookups need the layout set in initView; if any row came back null, its
        // setOnClickListener call below would throw.
        bookParkingLayout = (RelativeLayout) findViewById(R.id.layout_book_parking);
        washCarLayout = (RelativeLayout) findViewById(R.id.layout_wash_car);
        myCarNumberLayout = (RelativeLayout) findViewById(R.id.layout_mycar_number);
        myParkingLotLayout = (RelativeLayout) findViewById(R.id.layout_mycar_parking_lot);
        bookParkingLayout.setOnClickListener(this);
        washCarLayout.setOnClickListener(this);
        myCarNumberLayout.setOnClickListener(this);
        myParkingLotLayout.setOnClickListener(this);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        // All four cases open the same screen and differ only in the title text; a click from any
        // other view id falls through and does nothing.
        switch (v.getId()){
            case R.id.layout_book_parking:
                openActivityWithExtra(MyCarNumberActivity.class,"title","预定车位");
                break;
            case R.id.layout_wash_car:
                openActivityWithExtra(MyCarNumberActivity.class,"title","洗车");
                break;
            case R.id.layout_mycar_number:
                openActivityWithExtra(MyCarNumberActivity.class,"title","我的车牌");
                break;
            case R.id.layout_mycar_parking_lot:
                openActivityWithExtra(MyCarNumberActivity.class,"title","我的车位");
                break;
        }
    }
}
