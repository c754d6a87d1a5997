/*
 * Shows a full-width settings dialog with no title, pinned to the top of the screen, with team
 * actions: hand over the team, manage members, dissolve the team, open qualification selection and
 * open a tutorial web page, plus a close icon. The team id travels in the arguments bundle and is
 * forwarded as the "team_id" extra to the hand-over and member screens only. Whether the user is
 * group owner sets both the tutorial label and teachUrl, which the tutorial click reads later.
 * Each action dismisses the dialog after starting its screen.
 */
package com.jalvinia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.activity.DissolveTeamActivity;
import com.jalvinia.activity.TeamMakeOverActivity;
import com.jalvinia.activity.TeamUsersActivity;
import com.jalvinia.activity.danceteam.QualificationSelectActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;

/**
 * teamId is kept in the arguments, so it is restored when the system recreates the fragment
 * through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class DanceTeamSettingDialogFragment extends DialogFragment {
    private String teamId;

    /**
     * Puts teamId only in the arguments; the field is filled from them in onCreateDialog.
     */
    public DanceTeamSettingDialogFragment(String teamId) {
      Bundle args = new Bundle();
      args.putString("team_id", teamId);
      setArguments(args);
                                     }

    public DanceTeamSettingDialogFragment() {
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() returns null if the no-argument constructor was used without arguments.
        teamId = getArguments().getString("team_id");
        Dialog dialog = new Dialog(getActivity(), R.style.TopDialog2);
        // 不显示标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_team_setting);
        dialog.setCanceledOnTouchOutside(false);  //点击Dialog外部区域不关闭Dialog
        TextView zhuang_rang = dialog.findViewById(R.id.zhuanrang);
        TextView deleteeteamer = dialog.findViewById(R.id.delete_teamer);
        TextView deleteeteam = dialog.findViewById(R.id.delete_team);
        TextView wx_set = dialog.findViewById(R.id.wx_set);
        TextView duizhang=dialog.findViewById(R.id.duizhang);

// Decided once per dialog creation; teachUrl must be set here before the tutorial listener can
// read it.
if (StringUtil.isGroupOwner(getContext())){
    // The newline puts the label on two lines inside the row.
    duizhang.setText("队长\n教程");
    teachUrl= GlobalContanst.LEADER_MSG;
}else{
    duizhang.setText("队员\n教程");
    teachUrl= GlobalContanst.USER_MSG;

        }

        zhuang_rang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TeamMakeOverActivity.class);
                intent.putExtra("team_id",teamId);
                startActivity(intent);
                dismiss();
            }
        });
        deleteeteamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TeamUsersActivity.class);
                intent.putExtra("team_id",teamId);
                startActivity(intent);
                dismiss();
            }
        });
        deleteeteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the hand-over and member screens, no team id extra is passed.
                startActivity(new Intent(getContext(), DissolveTeamActivity.class));
                dismiss();
            }
        });

        wx_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), QualificationSelectActivity.class);
                startActivity(intent);
                dismiss();
            }
        });
        duizhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whichever tutorial URL the owner check chose, with a fixed title and
                // subtitle.
                BasePromote.goWebView(getContext(),teachUrl,"舞队使用教程","快来围观吧~",true);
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
        // Applied after setContentView to pin the dialog to the top at full width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

/**
 * Null until onCreateDialog runs; read only by the tutorial click listener.
 */
private String teachUrl;

}
