/*
 * A two-button confirm dialog with message text, an optional logo and caller-chosen button labels.
 * onCreateView inflates the layout, injects the annotated views and fills them; setUiBeforShow
 * then wires both buttons to report to the listener and close the dialog. setOnItemClickLitener
 * must be called before the user taps a button.
 */
package com.jalvinia.weight;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.jalvinia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {

    @ViewInject(R.id.imlogo)
    ImageView imLogo;
    @ViewInject(R.id.tv_cancel)
    TextView mTvCancel;
    @ViewInject(R.id.tv_exit)
    TextView mTvExit;
    @ViewInject(R.id.content)
    TextView mContent;

    String text;
    String leftTx;
    String rightTx;
    int resId;
    OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        this.mOnItemClickLitener = OnItemClickLitener;
    }

    /**
     * rightTx comes before leftTx in the parameters: leftTx labels the cancel view and rightTx
     * labels the exit view.
     */
    public CustomBaseDialog(Context context, String s, int resId, String  rightTx, String leftTx) {
        super(context);
        this.text = s;
        this.resId = resId;
        this.rightTx = rightTx;
        this.leftTx = leftTx;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        View inflate = View.inflate(mContext, R.layout.dialog_custom_base, null);
        // Injection fills the annotated fields from the inflated view, so it has to run before any
        // of them are used below.
        ViewUtils.inject(this, inflate);
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        mContent.setText(text);
        imLogo.setImageResource(resId);
        // A resId of 0 means no logo, and the image view is removed from the layout.
        if (resId == 0){
            imLogo.setVisibility(View.GONE);
        }
        mTvCancel.setText(leftTx);
        mTvExit.setText(rightTx);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the listener still sees a showing dialog. A
                // null listener would throw here.
                mOnItemClickLitener.onLeftClick(v);
                dismiss();
            }
        });

        mTvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onRightClick(v);
                dismiss();
            }
        });
    }

    public interface OnItemClickLitener {
        void onLeftClick(View v);
        void onRightClick(View v);
    }
}
