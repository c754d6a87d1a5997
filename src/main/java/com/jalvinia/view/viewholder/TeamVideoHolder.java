/*
 * Binds one video post from a team feed into a row: publisher, thumbnail, title, optional
 * description, the like, play, comment and share counts, the study_tag image and a short list of
 * guestbook comments. refreshUI runs on each bind and copies the post into the row. It also wires
 * the thumbnail, the more link and the comment icon to play the video, the share icon to a share
 * board, and the like button to a like request that is sent once per position. Taps on the like
 * button are recorded in strFlag, keyed by the row position passed to refreshUI, and both binding
 * and the like handler read it. The inner adapter renders the guestbook entries as name and
 * content rows.
 */
package com.jalvinia.view.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.FeedEntity;
import com.jalvinia.utils.CustomShareListener;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.squareup.okhttp.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamVideoHolder {

    Context mContext;
    ImageView avatar;
    ImageView bigImg;
    TextView name;
    TextView time;
    TextView zan;
    TextView watch;
    TextView msg;
    ImageView study;
    TextView videoTitle;
    ListView mListView;
    /**
     * Positions, as strings, whose like button was tapped through this holder. Nothing in the
     * class removes entries, so they survive later binds of the same holder object.
     */
    List<String> strFlag = new ArrayList<>();
    /**
     * Guestbook entries of the current post. The adapter reads this field each time it is called
     * instead of keeping its own copy.
     */
    List<FeedEntity.Message4Entity.DataEntity.GuestBook> mImageEntities;
    LinearLayout dianzan;
    ImageView iconzan;
    TextView vMore;
    /**
     * The current post, read by the like request when it is sent.
     */
    FeedEntity feedEntitys;


    TextView share;
    TextView video_content;//视频描述

    public TeamVideoHolder(Context mContext, View view) {
        this.mContext = mContext;
        avatar = (ImageView) view.findViewById(R.id.avatar);
        bigImg = (ImageView) view.findViewById(R.id.img);
        name = (TextView) view.findViewById(R.id.name);
        time = (TextView) view.findViewById(R.id.time);
        zan = (TextView) view.findViewById(R.id.ic_zan);
        watch = (TextView) view.findViewById(R.id.ic_watch);
        msg = (TextView) view.findViewById(R.id.ic_msg);
        study = (ImageView) view.findViewById(R.id.study_tag);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        mListView = (ListView) view.findViewById(R.id.c_list);
        dianzan = (LinearLayout) view.findViewById(R.id.dianzan);
        iconzan = (ImageView) view.findViewById(R.id.iconzan);
        vMore = (TextView) view.findViewById(R.id.v_more);
        share= (TextView) view.findViewById(R.id.ic_share);
        video_content= (TextView) view.findViewById(R.id.video_content);

    }

    /**
     * position must identify the row in the list, because it is the key into strFlag both here and
     * in the like handler.
     */
    public void refreshUI(FeedEntity feedEntity, final int position) {
        this.feedEntitys = feedEntity;
        Glide.with(mContext).load(feedEntity.getMessage4().getData().getAvatar_l()).asBitmap().into(avatar);
        Glide.with(mContext).load(feedEntity.getMessage4().getData().getThumb()).into(bigImg);
        videoTitle.setText(feedEntity.getMessage4().getData().getTitle());
        name.setText(feedEntity.getMessage4().getData().getPublisher());
        time.setText(feedEntity.getSend_time());
        zan.setText(feedEntity.getMessage4().getData().getLike_count());
        watch.setText(feedEntity.getMessage4().getData().getPlay_count());
        msg.setText(feedEntity.getMessage4().getData().getComment_count());
        share.setText(feedEntity.getMessage4().getData().getShare_count());

        String content=feedEntity.getMessage4().getData().getRemark();


        // The description is shown only when it is non-empty. Hiding it otherwise matters because
        // the row view is reused for posts with and without one.
        if(!TextUtils.isEmpty(content)){
            video_content.setVisibility(View.VISIBLE);
            video_content.setText(content);

        }else {
            video_content.setVisibility(View.GONE);
        }

        // The study tag shows only for message type "video2". getMsgType must be non-null here,
        // since equals is called on it.
        if (feedEntity.getMessage4().getMsgType().equals("video2")) {
            study.setVisibility(View.VISIBLE);
        } else {
            study.setVisibility(View.GONE);
        }
        Adapter adapter = new Adapter();
        mListView.setAdapter(adapter);
        mImageEntities = feedEntity.getMessage4().getData().getGuestbook();
        try {
            // Three or more comments show the more link. A null guestbook makes size() throw, and
            // the catch leaves the link's visibility as the previous bind set it.
            vMore.setVisibility(mImageEntities.size() >= 3 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 视频id
        final int videoId = feedEntity.getMessage4().getData().getId();
        // The thumbnail, the more link and the comment icon all open the same player for this
        // post's id.
        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePromote.toPlayVideo(mContext, String.valueOf(videoId));
            }
        });

        vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePromote.toPlayVideo(mContext, String.valueOf(videoId));
            }
        });
        //添加评论图标点击事件
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePromote.toPlayVideo(mContext, String.valueOf(videoId));
            }
        });

        //取视频id
        final int vId=feedEntity.getMessage4().getData().getId();
        final String videoContent=feedEntity.getMessage4().getData().getRemark();
        final String shareTitle=feedEntity.getMessage4().getData().getTitle();
        final String thumb=feedEntity.getMessage4().getData().getThumb();

        //取播放地址
        Object playUrl=feedEntity.getMessage4().getData().getPlay_url();
        // The play URL object is turned into text and parsed as a JSON array of maps, and the
        // first map's SD entry is used. An empty array leaves the URL as an empty string. playUrl
        // must be non-null, since toString is called on it.
        ArrayList<Map<String, String>> arr = JsonUtils.getListMapByJson(playUrl.toString());
        String play_SD="";
        if (arr.size() > 0) {
            play_SD = arr.get(0).get("SD");
        }

        final String videoUrl=play_SD;

        // These values are captured as finals at bind time, so the share board uses the post shown
        // when the row was last bound.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareVideo(vId,videoContent,shareTitle,thumb,videoUrl);

            }
        });
        dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap per position animates and sends the request. For example, the
                // first tap at position 4 adds "4" to strFlag, and later taps at that position
                // skip this block.
                if (!strFlag.contains("" + position)) {
                    strFlag.add("" + position);
                    iconzan.setImageResource(R.mipmap.xiaozan2);
                    // The icon scales on both axes through 1.5, 2.0 and back to 1.0 over one
                    // second, then switches to the liked image when the animation ends.
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1.5F, 2.0f, 1.0f);
                    PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1.5F, 2.0f, 1.0f);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iconzan, pvhY, pvhZ).setDuration(1000);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            iconzan.setImageResource(R.mipmap.i_zan_yes);
                        }
                    });
                    objectAnimator.start();
                    // Sends the like for this post's id, with the stored _uauth and device values
                    // in the Cookie header. Errors are dropped, and a reply only shows its msg
                    // field as a toast.
                    OkHttpUtils.get().url(GlobalContanst.USER_LIKE + "?type=video&typeid=" + feedEntitys.getMessage4().getData().getId()).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mContext, "_uauth", "") + ";" + PreUtils.getString(mContext, "device", "")).build().execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                StringUtil.showToast(mContext, jsonObject.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // This runs on every tap, not only the first. The shown count is the post's
                // original count plus one, so "12" shows "13" on every tap rather than counting
                // up. A count containing 万 is left as it is, and so is one whose post already has
                // is_like set.
                if (feedEntity.getMessage4().getData().getLike_count().indexOf("万") == -1) {
                    if (!feedEntity.getMessage4().getData().is_like) {
                        zan.setText("" + (Integer.parseInt(feedEntity.getMessage4().getData().getLike_count()) + 1));
                    }
                }

            }
        });

        // Sets the starting icon on every bind, so a recycled row does not keep the previous
        // post's icon. It shows liked when the post says so or when this holder already recorded a
        // tap at this position, and unliked otherwise.
        if (feedEntity.getMessage4().getData().is_like) {
            iconzan.setImageResource(R.mipmap.i_zan_yes);
        } else {
            if (strFlag.contains("" + position)) {
                iconzan.setImageResource(R.mipmap.i_zan_yes);
            } else {
                iconzan.setImageResource(R.mipmap.i_zan_no);
            }
        }

    }


    /**
     * mContext must be an Activity, because the share listener and both share actions are built
     * from it by cast.
     */
    public void shareVideo(int vId,String content,String title,String thumb,String url){

        UMShareListener mShareListener = new CustomShareListener((Activity) mContext);

        // The board lists four platforms, and the actual share is built only after the user picks
        // one.
        ShareAction mShareAction = new ShareAction((Activity) mContext).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The shared link is GlobalContanst.SHARE_VIDEO followed by the numeric id, and
                // the thumbnail is loaded from the thumb URL.
                UMVideo umVideo = new UMVideo(GlobalContanst.SHARE_VIDEO + vId);
                // 视频的播放网址

                umVideo.setTitle(title);//视频的标题

                umVideo.setThumb(new UMImage(mContext, thumb));//视频的缩略图

                umVideo.setDescription(content);//视频的描述


                new ShareAction((Activity) mContext).withMedia(umVideo).setPlatform(share_media).setCallback(mShareListener).share();

            }
        });

        mShareAction.open();

        // The share is reported to the server as soon as the board opens, whether or not a
        // platform is then picked.
        BasePromote.addShareToServer(mContext,"video_id",vId);

    }


    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImageEntities != null ? mImageEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mImageEntities != null && mImageEntities.size() > position ? mImageEntities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FeedEntity.Message4Entity.DataEntity.GuestBook guestBook = mImageEntities.get(position);
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_comment_tem, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.content = (TextView) view.findViewById(R.id.content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each row shows the username followed by a full-width colon, then the comment text.
            viewHolder.name.setText(guestBook.getUsername() + "：");
            viewHolder.content.setText(guestBook.getContent());
            return view;
        }

        class ViewHolder {
            TextView name;
            TextView content;
        }
    }
}
