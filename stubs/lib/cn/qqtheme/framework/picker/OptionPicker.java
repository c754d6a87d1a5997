// Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework.picker): one wheel of text options;
// 确定 reports the chosen index and text.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

public class OptionPicker extends WheelPicker {
    private final List<String> items;
    private int selectedIndex = 0;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private WheelView wheelView;
    private OnOptionPickListener onOptionPickListener;

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = Arrays.asList(items);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Wheel width in dp. */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        onOptionPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        wheelView = newWheel();
        wheelView.setItems(items, selectedIndex);
        int width = itemWidth > 0 ? dp(itemWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.addView(wheelView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onOptionPickListener != null && !items.isEmpty()) {
            int index = wheelView.getValue();
            onOptionPickListener.onOptionPicked(index, items.get(index));
        }
    }
}
