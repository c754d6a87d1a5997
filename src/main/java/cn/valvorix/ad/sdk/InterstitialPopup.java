/*
 * Shows a full-width interstitial image ad in a PopupWindow centred over an activity. The
 * constructor inflates the layout and wires the close button, callers attach click or touch
 * listeners to the image, and showInterstitial then fetches the bid's first aurl image. Once the
 * image loads, it sizes the image and the connector line and shows the popup on the UI thread. The
 * close button dismisses the popup and then notifies the optional DismissCallback.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.valvorix.ad.sdk.net.bean.Bid;
import cn.valvorix.ad.sdk.net.bean.BidExt;
import cn.valvorix.ad.sdk.util.Logger;
import cn.valvorix.ad.sdk.util.NetUtils;
import cn.valvorix.ad.sdk.util.Utils;
import cn.valvorix.sdk.ad.R;

/**
 * 弹出插屏
 */

public class InterstitialPopup extends PopupWindow {

    private ImageView imageView;
    /**
     * Thin line view whose size is set in showInterstitial from the image's aspect ratio.
     */
    private RelativeLayout lineLayout;
    private ImageButton closeButton;
    private Context context;

    private View contentView;

    private DismissCallback dismissCallback;
    /**
     * Margin in dp on each side of the image; it is converted to px for the screen's density when
     * the bitmap arrives.
     */
    private int marginDp = 20;

    public InterstitialPopup(final Context context) {
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.ad_max_pop_interstitial_view, null);
        lineLayout = (RelativeLayout) contentView.findViewById(R.id.rl_line);
        imageView = (ImageView) contentView.findViewById(R.id.iv_pop_interstitial);
        closeButton = (ImageButton) contentView.findViewById(R.id.ib_close_interstitial);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs; in this class only this button
                // calls dismissCallback.
                dismiss();
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });

        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setTouchable(true);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void setImageTouchListener(View.OnTouchListener listener) {
        imageView.setOnTouchListener(listener);
    }

    /**
     * The bid must be non-null; the popup appears later, after the download, so this returns
     * before anything is shown.
     */
    public void showInterstitial(final Activity activity, final Bid bid) {
        BidExt bidExt = bid.getExt();
        if (bidExt != null && bidExt.getAurl() != null && bidExt.getAurl().length > 0) {
            // Only the first aurl entry is loaded; a missing or empty array shows nothing, and a
            // failed load shows nothing.
            NetUtils.getBitmap(bidExt.getAurl()[0], new NetUtils.BitmapCallback() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    Logger.d("onBitmapLoaded1");
                    // The bitmap callback may arrive off the UI thread, so view changes and
                    // showing are done inside runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("onBitmapLoaded2");

                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            Logger.d("bitmap w:" + w + " h:" + h);

                            int margin = Utils.dip2px(context, marginDp);
                            int screenWidth = Utils.getScreenWidth(context);

                            // A zero side would break the aspect-ratio math below, so such a
                            // bitmap is dropped and no popup is shown.
                            if (w == 0 || h == 0) {
                                return;
                            }

                            // Width is the screen minus both margins, and height keeps the
                            // bitmap's ratio; for example, a 1080px screen, a 60px margin and a
                            // 600x900 bitmap give 960 x 1440.
                            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(screenWidth - margin * 2, (int) ((screenWidth - margin * 2) * ((double) h / w)));
                            imageLp.gravity = Gravity.CENTER_HORIZONTAL;
                            imageView.setLayoutParams(imageLp);
                            // Caps the image at 70% of the screen height.
                            imageView.setMaxHeight((int) (Utils.getScreenHeight(context) * 0.7));

                            // h / w is integer division, so it is below 1 only for wide images:
                            // 900x600 gives 0 and a 40dp line, while 600x600 or 600x900 give 20dp.
                            int height = h / w < 1? 40:20;
                            LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(Utils.dip2px(context, 0.5f), Utils.dip2px(context, height));
                            lineLp.gravity = Gravity.CENTER_HORIZONTAL;
                            lineLayout.setLayoutParams(lineLp);

                            imageView.setImageBitmap(bitmap);
                            // If the activity is finishing by the time the download completes, the
                            // popup is not shown.
                            if (activity.isFinishing()) {
                                return;
                            }
                            InterstitialPopup.this.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            if (Build.VERSION.SDK_INT == 24) {
                                // API 24 上不调用 update()
                            } else {
                                InterstitialPopup.this.update();
                            }

                        }
                    });
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback){
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback{
        void onDismiss();
    }

}
