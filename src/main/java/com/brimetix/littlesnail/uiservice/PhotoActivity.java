/*
 * Shows a single zoomable image in a PhotoView. initView reads the "imgUrl" and "imgPath" extras
 * and initData enables zooming. initListener then loads the image with a cross-fade, preferring
 * the URL and falling back to the local file; if both are empty, nothing is loaded.
 */
package com.brimetix.littlesnail.uiservice;

import android.text.TextUtils;

import com.bm.library.PhotoView;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.R;

import java.io.File;

public class PhotoActivity extends BaseActivity {
    private PhotoView photoView;
    private String imageUrl;
    private String imagePath;

    @Override
    public void initView() {
        setContentView(R.layout.activity_photo);
        //加载图片
        imageUrl = getIntent().getStringExtra("imgUrl");
        imagePath = getIntent().getStringExtra("imgPath");
        LogUtil.e("imgurl",imageUrl);
    }

    @Override
    public void initData() {
        photoView = (PhotoView)findViewById(R.id.photo_view);
        photoView.enable();//启用图片缩放功能
    }

    @Override
    public void initListener() {
        if(!TextUtils.isEmpty(imageUrl)){
            GlideLoader.loadCrossFade(imageUrl, (PhotoView) findViewById(R.id.photo_view));
        }else if(!TextUtils.isEmpty(imagePath)){
            GlideLoader.loadCrossFade(new File(imagePath), (PhotoView) findViewById(R.id.photo_view));
        }
    }
}
