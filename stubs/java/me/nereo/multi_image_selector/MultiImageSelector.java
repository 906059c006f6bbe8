// Stand-in for MultiImageSelector (not served): opens MultiImageSelectorActivity, whose result carries the chosen
// image paths in the "select_result" extra (ArrayList<String>).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    private boolean showCamera;
    private int count = 9;
    private boolean multi = true;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** Kept for the selector's camera tile; the system picker offers its own sources. */
    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** The most images the result may hold, counting the already selected ones. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    /** Images already selected; they stay at the front of the result. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
