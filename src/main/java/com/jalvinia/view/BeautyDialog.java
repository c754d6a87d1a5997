/*
 * Dialog whose tap on the background image sends a GET to the sign_on endpoint, then plays a frame
 * animation and a fading points text. When the request succeeds, the response is parsed into
 * SignData to fill the texts. A code of 200 also sends a local UPDATE_MY_PROFILE broadcast. A
 * worker thread waits two seconds and posts back to the UI thread to stop the animation and cancel
 * the dialog. The close button hides itself and cancels the dialog without any request.
 */
package com.jalvinia.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.bean.SignData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.SwipeDialog;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 *
 * 签到成功之后动画
 */
public class BeautyDialog extends SwipeDialog {

    ImageView signBg;
    ImageView gif;
    ImageView close;
    TextView jifen, jifen_remark;
    AnimationDrawable animationDrawable = null;
    private Animation animation;
    SignData mSignData;
    Animation alphaOutAnimation;
    /**
     * Only the one-argument constructor sets this, and onCreate, signOn and the delayed dismissal
     * all read it, so the dialog must be built through that constructor.
     */
    private Activity mContext;

    public BeautyDialog(Context context) {
        super(context);
        // The cast throws ClassCastException for a non-Activity context; an Activity is needed
        // later for runOnUiThread.
        mContext = (Activity) context;

    }

    public BeautyDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BeautyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.nn);
        signBg = (ImageView) findViewById(R.id.sign_bg);
        gif = (ImageView) findViewById(R.id.gif);
        jifen = (TextView) findViewById(R.id.jifen);
        close = (ImageView) findViewById(R.id.close);
        jifen_remark = (TextView) findViewById(R.id.jifen_remark);
        signBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOn();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                findViewById(R.id.close).setVisibility(View.GONE);
                cancel();

            }
        });

    }

    private void signOn() {
        // Loaded on each tap and before the request starts, so both callbacks below find it set.
        alphaOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mContext, "_uauth", "") + ";" + PreUtils.getString(mContext, "device", ""))
                .url(GlobalContanst.USER_BASE_URL + "/sign_on")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        StringUtil.showToast(mContext, "签到失败");
                        alphaOutAnimation.cancel();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The views switch before the body is parsed, so the animation plays even
                        // if the JSON below fails to parse.
                        signBg.setVisibility(View.GONE);
                        close.setVisibility(View.GONE);
                        gif.setVisibility(View.VISIBLE);
                        jifen_remark.setVisibility(View.VISIBLE);
                        jifen.setVisibility(View.VISIBLE);
                        // 2000 ms equals the sleep below, so the fade and the dismissal both take
                        // two seconds.
                        alphaOutAnimation.setDuration(2000);
                        jifen.startAnimation(alphaOutAnimation);
                        gif.setBackgroundResource(R.drawable.sign_anim);
                        // The cast holds only while the sign_anim drawable resource is an
                        // animation drawable.
                        animationDrawable = (AnimationDrawable) gif.getBackground();
                        animationDrawable.start();
                        try {
                            // This local shadows the mSignData field, so the field is left
                            // unchanged.
                            SignData mSignData = new Gson().fromJson(response, SignData.class);
                            jifen.setText("积分+" + mSignData.getPoint());
                            jifen_remark.setText(mSignData.getMsg());
                            //成功签到，更新主界面
                            if (mSignData.getCode() == 200) {
                                Intent intent = new Intent("UPDATE_MY_PROFILE");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The sleep runs off the UI thread so the screen keeps drawing, and the
                        // view changes and cancel are posted back with runOnUiThread because views
                        // may only be touched on the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    mContext.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            jifen_remark.setVisibility(View.GONE);
                                            animationDrawable.stop();
                                            cancel();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
    }

}
