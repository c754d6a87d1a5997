/*
 * Lets the user enter an invite code, or shows the one already bound. initData loads the member's
 * current invite code for the stored uid. A successful reply locks the field to that code and
 * hides the submit button. Otherwise a non-blank entry is posted to the bind endpoint. On success
 * the screen sends the UPDATE_INVITE_ITEM broadcast and closes.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.bean.BaseDatas;
import com.jalvinia.bean.InviteData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class WriteInviteActivity extends BaseActivity {
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.invite_btn)
    Button inviteBtn;
    @ViewInject(R.id.tx)
    TextView tx;
    @ViewInject(R.id.invite_code)
    EditText inviteCode;
    /**
     * Reply of the lookup; its data holds the bound code when code is 0.
     */
    InviteData mInviteData;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_write_invite);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        inviteBtn.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolBarTitle.setText("填写邀请码");
        getInviteCode();
    }

    public void getInviteCode() {
        OkHttpUtils.get()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .url(GlobalContanst.BASE_URL + "/appUser/getMemberInviteCode" + "?uid=" + PreUtils.getInt(this, "uid", 0)).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("WriteInviteActivity-getInviteCode:" + response);
                try {
                    mInviteData = new Gson().fromJson(response, InviteData.class);
                    // Code 0 means a code is already bound, so the screen becomes read-only and
                    // shows it; any other code leaves the form open.
                    if (mInviteData.code == 0) {
                        inviteBtn.setVisibility(View.GONE);
                        inviteCode.setEnabled(false);
                        inviteCode.setText(mInviteData.data.getInvite_code());
                        tx.setVisibility(View.INVISIBLE);
                        getSupportActionBar().setTitle("已填写邀请码");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.invite_btn:
                // Blankness is judged on the trimmed text, but the untrimmed text is what gets
                // sent.
                if (!StringUtil.isNull(inviteCode.getText().toString().trim())) {
                    writeInviteCode(inviteCode.getText().toString());
                } else {
                    StringUtil.showToast(this, "请输入邀请码");
                }
                break;
        }
    }

    /**
     * Posts the code with the stored auth cookie and shows the server's message whatever the
     * result.
     */
    private void writeInviteCode(String inviteCode) {
        OkHttpUtils.post()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("invite_code", inviteCode).url(GlobalContanst.BASE_URL + "/appUser/bindInviteCode").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    BaseDatas baseDatas = new Gson().fromJson(response, BaseDatas.class);
                    StringUtil.showToast(WriteInviteActivity.this, baseDatas.getMsg());
                    if (baseDatas.code == 0) {
                        // Only on success is the broadcast sent and the screen closed; a failed
                        // bind stays open so the user can try again.
                        sendBroadcast(new Intent("UPDATE_INVITE_ITEM"));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
