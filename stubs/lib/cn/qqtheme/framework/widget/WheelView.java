// Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework.widget): a NumberPicker showing text
// items, with the two selection lines drawn from a LineConfig.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.widget.NumberPicker;

import java.util.List;

public class WheelView extends NumberPicker {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineConfig mLineConfig;
    private boolean mCycleDisable;

    /** Colour, alpha and length (ratio cut off at each end) of the selection lines. */
    public static class LineConfig {
        private int color = 0xFF83CDE6;
        private int alpha = 220;
        private float ratio = 1f / 6f;

        public void setColor(int color) {
            this.color = color;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWillNotDraw(false);
    }

    /** Shows items and selects selectedIndex (clamped). */
    public void setItems(List<String> items, int selectedIndex) {
        String[] values = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(Math.max(0, Math.min(selectedIndex, values.length - 1)));
        setWrapSelectorWheel(!mCycleDisable);
    }

    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
        setWrapSelectorWheel(!cycleDisable);
    }

    public void setLineConfig(LineConfig config) {
        mLineConfig = config;
        if (config != null && Build.VERSION.SDK_INT >= 29) {
            setSelectionDividerHeight(0);
        }
        invalidate();
    }

    /**
     * Only focusColor is used, and only from API 29 through NumberPicker.setTextColor; normalColor
     * is always ignored, unlike AndroidPicker's WheelView, which draws the unselected items in it.
     */
    public void setTextColor(int focusColor, int normalColor) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(focusColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLineConfig == null) return;
        mLinePaint.setColor(mLineConfig.color);
        mLinePaint.setAlpha(mLineConfig.alpha);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        float w = getWidth(), h = getHeight();
        float start = w * mLineConfig.ratio, end = w - start;
        canvas.drawLine(start, h / 3f, end, h / 3f, mLinePaint);
        canvas.drawLine(start, h * 2f / 3f, end, h * 2f / 3f, mLinePaint);
    }
}
