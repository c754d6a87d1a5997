/*
 * Shows a bottom dialog with three image buttons: shoot a video, upload a local video, or close.
 * Shooting opens VideoMusicAcitivity. Uploading first checks the saved _uauth preference: it sends
 * a user without it to LoginActivity and otherwise opens LocalVideoActivity. Each button dismisses
 * the dialog after acting. onCreateView builds the view and wires the listeners, then onStart
 * positions and sizes the window.
 */
package com.jalvinia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalvinia.R;
import com.jalvinia.activity.LocalVideoActivity;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.videoshoot.ui.VideoMusicAcitivity;

/**
 * Description:弹出视频选择类型
 */
public class VideoTypleDialogFragment extends AppCompatDialogFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is removed here, before the dialog's content is installed, because
        // requestWindowFeature fails once content has been set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_videotype, container);
        // dialogAnim3 supplies the enter and exit animations of the dialog window.
        getDialog().getWindow().setWindowAnimations(R.style.dialogAnim3);
        initListener(rootView);
        return rootView;
    }

    private void initListener(View rootView) {
        ImageView videoPaiShe = (ImageView) rootView.findViewById(R.id.img_paishe);
        ImageView videoUpload = (ImageView) rootView.findViewById(R.id.img_upload);
        ImageView videoOff = (ImageView) rootView.findViewById(R.id.video_off);
        videoPaiShe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoMusicAcitivity.class);
                startActivity(intent);
                dismiss();
            }
        });
        videoUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PreUtils returns the default empty string when _uauth was never saved, and
                // StringUtil.isNull decides whether the stored value counts as logged out.
                if (StringUtil.isNull(PreUtils.getString(getContext(), "_uauth", ""))) {
                    StringUtil.startActivity(getActivity(), LoginActivity.class);
                } else {
                    Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                    startActivity(intent);
                }
                // Dismiss runs on both paths, so the dialog closes whichever activity opens.
                dismiss();
            }
        });
        videoOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the window changes below are applied after that.
        super.onStart(); // super在前
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.gravity = Gravity.BOTTOM; // 显示在底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满
        window.setAttributes(params);
        // The transparent background replaces the default dialog window background, so only the
        // inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
