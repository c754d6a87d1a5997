/*
 * Shows a dialog with no title, pinned to the top of the screen and spanning its full width, that
 * offers four team actions: pick a local video, pick photos, run a share callback, and, for group
 * owners, open the team settings dialog. The team id goes into the arguments bundle in the
 * constructor and is read back in onCreateDialog, then handed to the settings dialog. Each action,
 * like the close icon, dismisses this dialog right after starting its follow-up.
 */
package com.jalvinia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvinia.R;
import com.jalvinia.activity.LocalVideoActivity;
import com.jalvinia.activity.danceteam.NewSelectPhotoActivity;
import com.jalvinia.utils.StringUtil;


/**
 * The lint check is suppressed because the fragment is built through a constructor with arguments.
 * teamId is kept in the arguments; the callback is lost if the system recreates the fragment
 * through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class DanceTeamDialogFragment extends AppCompatDialogFragment {
    private ShareCallback shareCallback;
    private String teamId;
/**
 * Hook run when the find-teammates row is tapped; the host supplies it through the two-argument
 * constructor.
 */
interface ShareCallback{
    void share();
}
/**
 * Stores the callback in a field but puts teamId only in the arguments, so onCreateDialog reads it
 * from there.
 */
public  DanceTeamDialogFragment(ShareCallback sshareCallback,String teamId){
    shareCallback=sshareCallback;
    Bundle args = new Bundle();
    args.putString("team_id", teamId);
    setArguments(args);
}

public  DanceTeamDialogFragment(){
}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs arguments to have been set, as the two-argument constructor does; otherwise
        // getArguments() returns null here.
        teamId = getArguments().getString("team_id");
        Dialog dialog = new Dialog(getActivity(), R.style.TopDialog);
        // 不显示标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_team);
        dialog.setCanceledOnTouchOutside(false);  //点击Dialog外部区域不关闭Dialog
        LinearLayout upload_video = dialog.findViewById(R.id.upload_video);
        LinearLayout upload_img = dialog.findViewById(R.id.upload_img);
        LinearLayout find_duiyou = dialog.findViewById(R.id.find_duiyou);
        LinearLayout duizhang = dialog.findViewById(R.id.duizhang);

        if (StringUtil.isGroupOwner(getContext())) {
            duizhang.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space in the layout while hiding it from
            // non-owners.
            duizhang.setVisibility(View.INVISIBLE);
        }

        upload_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),LocalVideoActivity.class));
                dismiss();
            }
        });

        find_duiyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is null after a no-argument construction, so the tap then only
                // dismisses.
                if (shareCallback!=null){
                shareCallback.share();}
                dismiss();
            }
        });

        upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getActivity(), NewSelectPhotoActivity.class);
                // Started from the fragment with request code 200, which tags the photo picker's
                // result.
                startActivityForResult(intent1, 200);
                dismiss();
            }
        });
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        duizhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the id read from the arguments, so the settings dialog gets the same team
                // even after recreation.
                DanceTeamSettingDialogFragment dialogFragment=new DanceTeamSettingDialogFragment(teamId);
                dialogFragment.show(getFragmentManager(),"");
                dismiss();
            }
        });

        // Changing the window attributes after setContentView overrides the window's default
        // centred gravity and width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        return dialog;
    }
}
