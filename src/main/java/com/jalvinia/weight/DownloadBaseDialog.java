package com.jalvinia.weight;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.jalvinia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * A download choice dialog with two checkboxes, one for the dance track and one for the video,
 * plus download and close controls. onCreateView sets up the checkboxes and forwards each check
 * change to the listener; setUiBeforShow forwards the two clicks. Neither click closes the dialog
 * itself; the listener decides what happens. The listener must be set before the user interacts.
 */
public class DownloadBaseDialog extends BaseDialog<DownloadBaseDialog> {

    @ViewInject(R.id.download)
    TextView mDownload;
    @ViewInject(R.id.close)
    ImageView mClose;
    @ViewInject(R.id.r_dance)
    CheckBox rDance;
    @ViewInject(R.id.r_video)
    CheckBox rVideo;

    /**
     * When true, the dance checkbox is shown unchecked, disabled and grey.
     */
    boolean flag;
    OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        this.mOnItemClickLitener = OnItemClickLitener;
    }

    public DownloadBaseDialog(Context context,boolean flag) {
        super(context);
        this.flag = flag;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        View inflate = View.inflate(mContext, R.layout.dialog_download, null);
        ViewUtils.inject(this, inflate);
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        if (flag){
            // Unchecking happens before the change listener is attached below, so this does not
            // call onDanceButton.
            rDance.setChecked(false);
            rDance.setEnabled(false);
            rDance.setTextColor(Color.parseColor("#999999"));
        }
        rDance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mOnItemClickLitener.onDanceButton(isChecked);
            }
        });
        rVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mOnItemClickLitener.onVideoButton(isChecked);
            }
        });
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike CustomBaseDialog, neither button calls dismiss here.
                mOnItemClickLitener.onButton(v);
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onClose(v);
            }
        });
    }

    public interface OnItemClickLitener {
        void onButton(View v);
        void onClose(View v);
        void onDanceButton(boolean isChecked);
        void onVideoButton(boolean isChecked);
    }
}
