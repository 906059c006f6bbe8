/*
 * Screen opened for every parking menu entry, titled from the caller's "title" extra. It looks up
 * a list view and an add icon, but attaches no adapter or listener to either.
 */
package com.brimetix.littlesnail.fstars;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.brimetix.littlesnail.R;

public class MyCarNumberActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private ImageView addImage;

    @Override
    public void initView() {
        enableTitleBar();
        setContentView(R.layout.fs_activity_mycarnumber);
        setTitleText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        addImage = (ImageView) findViewById(R.id.img_add);
    }

    @Override
    public void initListener() {

    }
}
