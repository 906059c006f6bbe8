// Stand-in for AndroidPicker (not served): a bottom dialog listing text options; a tap selects one, getSelectedItem() reads it.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionPicker {

    private final Activity activity;
    private final List<String> options;
    private View headerView;
    private boolean cancelOnTouchOutside = true;
    private boolean dividerVisible = true;
    private int selectedIndex;
    private int textSize = 16;
    private int textColor = Color.BLACK;
    private int topLineColor = Color.LTGRAY;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private Dialog dialog;

    public OptionPicker(Activity activity, List<String> options) {
        this.activity = activity;
        this.options = options != null ? options : new ArrayList<String>();
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** The options are a plain list, which never loops, so there is nothing to turn off. */
    public void setCycleDisable(boolean disable) {
    }

    /** @param size in sp */
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** @param height the dialog's height in px */
    public void setHeight(int height) {
        this.height = height;
    }

    public String getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= options.size()) {
            return null;
        }
        return options.get(selectedIndex);
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (headerView != null) {
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // A plain tappable list here, where AndroidPicker draws a scrolling wheel under a bar with
        // cancel and submit buttons.
        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (!dividerVisible) {
            list.setDivider(null);
            list.setDividerHeight(0);
        }
        final int rowPadding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(textSize);
                tv.setTextColor(textColor);
                tv.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
                tv.setBackgroundColor(position == selectedIndex ? Color.parseColor("#E8E8E8") : Color.TRANSPARENT);
                return tv;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            }
        });
        if (selectedIndex >= 0 && selectedIndex < options.size()) {
            list.setSelection(selectedIndex);
        }
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
