/*
 * Shows a full-screen dialog without a title, holding a tab strip and a pager with one tab that
 * contains a CameraBGItemFragment. A background chosen in that page is passed to the host
 * VideoRecordActivity through setZheZhao. Closing through the off button or the back key calls the
 * activity's shadeHide. The host must be a VideoRecordActivity, because getActivity() is cast to
 * it in dismiss, in the back-key listener and in the selection callback.
 */
package com.jalvinia.videoshoot.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalvinia.R;
import com.jalvinia.videoshoot.adapter.CameraDialogFragmentVieqPagerAdapter;
import com.jalvinia.videoshoot.ui.VideoRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordCameraBGDialogFragment extends AppCompatDialogFragment {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageButton mOff;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested here, before the dialog's content is set, and the
        // window animation style is applied in the same place.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_fragment_camera_bg, container, false);
        getDialog().getWindow().setWindowAnimations(R.style.dialogAnim3);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mOff = (ImageButton) view.findViewById(R.id.off);
        mOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Every call, including the one from the off button, also hides the activity's shade.
     * getActivity() must be a non-null VideoRecordActivity at that point.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        VideoRecordActivity videoRecordActivity = (VideoRecordActivity) getActivity();
        videoRecordActivity.shadeHide();
    }

    private void initData() {
        String[] titles = new String[]{"热门"};

        CameraBGItemFragment cameraBGItemFragment = new CameraBGItemFragment();
        cameraBGItemFragment.setBGCallBack(new CameraBGItemFragment.BGCallBack() {
            @Override
            public void callBack(String selectImageUrl) {
                // The selection is applied only while the activity exists and is not finishing.
                VideoRecordActivity videoRecordActivity = (VideoRecordActivity) getActivity();
                if(videoRecordActivity!=null&&!videoRecordActivity.isFinishing()){
                    videoRecordActivity.setZheZhao(selectImageUrl);
                }
            }
        });

        List<Fragment> dataList = new ArrayList<>();
        dataList.add(cameraBGItemFragment);
        // Uses the child fragment manager, so the page fragment is managed inside this dialog.
        CameraDialogFragmentVieqPagerAdapter adapter = new CameraDialogFragmentVieqPagerAdapter(getChildFragmentManager(), dataList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mViewPager, titles);
        // The back key calls shadeHide and returns false, so default handling still runs. The
        // check matches both the key-down and the key-up events of a press.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    VideoRecordActivity videoRecordActivity = (VideoRecordActivity) getActivity();
                    videoRecordActivity.shadeHide();
                }
                return false;
            }
        });
    }

    /**
     * Sizing is done in onStart, where the dialog window is available. A transparent background
     * with MATCH_PARENT width and height lets the layout fill the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * true keeps a stable layout with sticky immersive mode only; false also hides the status and
     * navigation bars and lays content out behind them. Both act on the activity's window, not the
     * dialog's.
     */
    private void setSystemUIVisible(boolean show) {
        if (show) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    // 全屏沉浸模式
    public void NavigationBarStatusBar() {
        // Uses the same flags as the hiding case of setSystemUIVisible, applied only on KitKat or
        // later, where IMMERSIVE_STICKY is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN        // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
