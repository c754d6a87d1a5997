/*
 * Binds one home-feed section row: a title, a "more" link, a grid of video cards and a banner ad
 * container. The list owner calls refreshUI on every bind. It rebinds the grid only when the
 * section's list object changes, resets both click listeners each time, and starts the banner load
 * once per holder. Grid taps open the tapped video and log an analytics event. The inner Adapter
 * draws cards from the shared listEntities field, so that field must be set before the grid asks
 * for views.
 */
package com.jalvinia.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valvorix.ad.sdk.BannerView;
import cn.valvorix.ad.sdk.listener.AbstractBannerADListener;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.utils.HandlerUtils;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.weight.BasePromote;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class VideoHolder {
    Context mContext;
    GridView mGridView;
    TextView mTextView;
    TextView mHomeMore;
    boolean isFirst;
    /**
     * Same list object the section bean holds; refreshUI compares it by reference to tell whether
     * a recycled row has been given another section.
     */
    List<BaseVideoBean> listEntities;

    private BannerView banner1;
    private final String BANNER_AD_PID = "410826";// banner ad placement id
    /**
     * Set on the first refreshUI and never cleared, so each holder builds and loads one banner
     * however often it is rebound.
     */
    boolean isAdLoad=false;
    private RelativeLayout baiduAdHome;
    public VideoHolder(Context mContext, View view) {
        this.mContext = mContext;
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mTextView = (TextView) view.findViewById(R.id.title);
        mHomeMore = (TextView) view.findViewById(R.id.home_more);
        baiduAdHome = (RelativeLayout) view.findViewById(R.id.ad_home);
    }

    public void refreshUI(final HomeListBean.DataEntity.VideoListEntity videoListEntity) {
        // The title, list and adapter are bound again only when a recycled row gets another
        // section.
        if(listEntities != videoListEntity.getList()) {
            LogUtil.e("VideoPageHolder-VideoHolder");
            mTextView.setText(videoListEntity.getName());
            listEntities = videoListEntity.getList();
            mGridView.setAdapter(new Adapter());
            isFirst = true;
        }
        // Visibility is recomputed on every bind because a recycled row may earlier have shown a
        // section that had a link.
        String link = videoListEntity.getLink();
        if (TextUtils.isEmpty(link)) {
            mHomeMore.setVisibility(View.GONE);
        } else {
            mHomeMore.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind, so a tap always follows the link of the section
        // bound last.
        mHomeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePromote.checkOutIntent(mContext, videoListEntity.getLink(), "");
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the field, which holds the list of the last section change, so
                // it matches what the adapter drew.
                BaseVideoBean videoBean = listEntities.get(position);
                BasePromote.toPlayVideo(mContext, videoBean.getId());
                MobclickAgent.onEvent(mContext,"home_page_new_dance_teaching");
            }
        });
        if(!isAdLoad){
            isAdLoad=true;
            loadKuaiGuoAD();
        }

    }
    /**
     * Sizes the container from the shorter screen side: with 1080x1920 pixels, width is 1080 and
     * height is 1080*3/20 = 162. The banner view is built with the full window width winW but
     * added with the shorter-side width, and the cast requires mContext to be an Activity.
     */
    private void loadKuaiGuoAD(){
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        int winW = dm.widthPixels;
        int winH = dm.heightPixels;
        int width = Math.min(winW, winH);
        int height = width * 3 / 20;
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
               width, height);
        // The container spans its parent's width at the banner height, so its space matches the
        // banner before any ad arrives.
        baiduAdHome.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
        banner1 = new BannerView((Activity) mContext, BANNER_AD_PID,
                2, winW, height,true);
        banner1.setShowClose(false);
        banner1.setRefresh(120, 120);
        banner1.setAdListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
                // Visibility changes are posted through HandlerUtils instead of being applied
                // inside the SDK callback; the container shows when an ad arrives and hides on no
                // ad or on close.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                       baiduAdHome.setVisibility(View.VISIBLE);
                    }
                });
                Log.d("TAG", "banner1 onADReceiv");
            }

            @Override
            public void onNoAD(int errCode) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        baiduAdHome.setVisibility(View.GONE);
                    }
                });
                Log.d("TAG", "banner1 onNoAD:" + errCode);
            }

            @Override
            public void onADOpenOverlay() {}

            @Override
            public void onADCloseOverlay() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        baiduAdHome.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Loading starts before the banner is added to the container; the listener above decides
        // when the container becomes visible.
        banner1.loadAD();
        baiduAdHome.addView(banner1,rllp);

    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return listEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseVideoBean videoInfo = listEntities.get(position);
            ViewHolder viewHolder = null;
            // Child views are inflated and looked up only for new cards; recycled cards reuse the
            // ViewHolder kept in their tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_home_video, null);
                viewHolder = new ViewHolder();
                viewHolder.mVideoImg = (ImageView) convertView.findViewById(R.id.cover);
                viewHolder.mVideoTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.mCount = (TextView) convertView.findViewById(R.id.p_count);
                viewHolder.mComment = (TextView) convertView.findViewById(R.id.p_comment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mComment.setText(videoInfo.getComment_count());
            viewHolder.mCount.setText(videoInfo.getPlay_count());
            // A non-empty team name replaces the video title as the card caption.
            if(TextUtils.isEmpty(videoInfo.getTeam_name())){
                viewHolder.mVideoTitle.setText((videoInfo.getTitle()));
            }else{
                viewHolder.mVideoTitle.setText((videoInfo.getTeam_name()));
            }

            // Glide shows the default image until the cover loads into the possibly recycled
            // ImageView.
            Glide.with(mContext).load(videoInfo.getImg()).asBitmap().placeholder(R.mipmap.video_default).into(viewHolder.mVideoImg);
            return convertView;
        }

        class ViewHolder {
            ImageView mVideoImg;
            TextView mVideoTitle;
            TextView mComment;
            TextView mCount;
        }
    }
}
