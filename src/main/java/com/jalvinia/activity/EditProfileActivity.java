package com.jalvinia.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.BaseDatas;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * 编辑资料：昵称、简介，保存到 /user/update_detail，成功后刷新"我的"
 */
public class EditProfileActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolBarTitle;
    @ViewInject(R.id.right_tx)
    TextView save;
    @ViewInject(R.id.edit_nickname)
    EditText nickname;
    @ViewInject(R.id.edit_intro)
    EditText intro;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_profile);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolBarTitle.setText("编辑资料");
        nickname.setText(PreUtils.getString(this, "nickname", ""));
        intro.setText(PreUtils.getString(this, "intro", ""));
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_tx:
                final String name = nickname.getText().toString().trim();
                final String desc = intro.getText().toString().trim();
                if (StringUtil.isNull(name)) {
                    StringUtil.showToast(this, "昵称不能为空");
                    return;
                }
                OkHttpUtils.post()
                        .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                        .addParams("nickname", name)
                        .addParams("intro", desc)
                        .url(GlobalContanst.BASE_URL + "/user/update_detail")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Exception e) {
                                StringUtil.showToast(EditProfileActivity.this, getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    BaseDatas data = gson.fromJson(response, BaseDatas.class);
                                    StringUtil.showToast(EditProfileActivity.this, data.getMsg());
                                    if (data.code == 0) {
                                        PreUtils.setString(EditProfileActivity.this, "nickname", name);
                                        PreUtils.setString(EditProfileActivity.this, "intro", desc);
                                        LocalBroadcastManager.getInstance(EditProfileActivity.this)
                                                .sendBroadcast(new Intent("UPDATE_MY_PROFILE"));
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
        }
    }
}
