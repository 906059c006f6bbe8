/*
 * Backs a grid that shows up to three picked image paths, plus a trailing add cell. The adapter
 * never edits the paths list itself: delete taps and add taps are only forwarded to
 * ImageRemoveListener. Because the list is the caller's own object, read on every call, the grid
 * reflects the caller's changes once the grid is refreshed. Each image is decoded at a reduced
 * size by decodeThumbnail.
 */
package com.brimetix.littlesnail.uimine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brimetix.littlesnail.R;

import java.util.List;

/**
 * 意见反馈的图片网格：已选图片带删除角标，不满 3 张时最后一格是"添加"
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final int MAX_COUNT = 3;

    /**
     * The list is held by reference, so changes the owner makes appear on the next refresh.
     */
    private final List<String> paths;
    private final Activity activity;
    /**
     * May be null. Taps are then ignored.
     */
    private ImageRemoveListener imageRemoveListener;

    public interface ImageRemoveListener {
        void pickImages();

        void removeImage(int index);
    }

    public ImageGridAdapter(List<String> paths, Activity activity) {
        this.paths = paths;
        this.activity = activity;
    }

    public void setImageRemoveListener(ImageRemoveListener imageRemoveListener) {
        this.imageRemoveListener = imageRemoveListener;
    }

    @Override
    public int getCount() {
        // With 2 paths the grid has 3 cells, the last one being the add cell. With 3 paths it has
        // 3 cells and no add cell. With more than 3 paths it shows every one of them, with no add
        // cell.
        return paths.size() < MAX_COUNT ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path behind it, so it returns null.
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so both branches below reset the image, the delete visibility
        // and the click listeners.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_feedback_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.img_feedback_image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.img_feedback_delete);
        if (position < paths.size()) {
            image.setImageBitmap(decodeThumbnail(paths.get(position)));
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageRemoveListener != null) {
                        // Reports the position this row was bound with.
                        imageRemoveListener.removeImage(position);
                    }
                }
            });
            // Clears any add listener left on a recycled view that was previously the add cell.
            image.setOnClickListener(null);
        } else {
            image.setImageResource(R.drawable.feedback_add_icon);
            delete.setVisibility(View.GONE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageRemoveListener != null) {
                        imageRemoveListener.pickImages();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 按约 200 像素边长缩小读取，避免大图占内存
     */
    private static Bitmap decodeThumbnail(String path) {
        // The first pass reads only the width and height, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while both halved dimensions stay at least 200. For 1600x1200: a
        // size of 2 gives 800x600, 4 gives 400x300, 8 would give 200x150, which fails the check.
        // The image therefore decodes at sample 4, as 400x300.
        while (options.outWidth / (sampleSize * 2) >= 200 && options.outHeight / (sampleSize * 2) >= 200) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
