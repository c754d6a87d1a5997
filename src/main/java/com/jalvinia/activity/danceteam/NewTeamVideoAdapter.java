/*
 * Binds each video row map to a recycled list item, shows it with Glide images, inline comments, a
 * like button and, for team owners, a delete action. The rows list is the caller's own object, not
 * a copy: this adapter writes like state into its maps and removes rows on delete, so the owning
 * screen sees the same changes. A like click animates the icon at once and then posts to the
 * server, and the reply updates the stored like flag and count. A delete goes through a one-item
 * dialog to deleteVideo, which removes the row only after the server answers with code "0".
 */
package com.jalvinia.activity.danceteam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UIUtils;
import com.jalvinia.weight.BasePromote;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list reference rather than a copy, so rows added by the activity appear after
 * notifyDataSetChanged.
 */
class NewTeamVideoAdapter extends BaseAdapter {
    private List<Map<String, String>> datas;
    private Context mContext;

    public NewTeamVideoAdapter(Context context, List<Map<String, String>> data) {
        datas = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new item view is inflated and its children are cached in a ViewHolder stored as the
        // tag. A recycled view reuses that holder, so every field below must be set again for the
        // new row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_team_video_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.findViewById(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each field is read by its server key. Missing keys yield null, which setText shows as
        // blank.
        Map<String, String> map = datas.get(position);
        final String id = map.get("id");
        final String uid = map.get("uid");
        final String publisher = map.get("publisher");
        final String avatar_m = map.get("avatar_m");
        final String title = map.get("title");
        final String thumb = map.get("thumb");
        String songId = map.get("song_id");
        String albumId = map.get("album_id");
        String team_id = map.get("team_id");
        final String playCount = map.get("play_count");
        final String like_count = map.get("like_count");
        final String is_like = map.get("is_like");
        final String comment_count = map.get("comment_count");
        final String remark = map.get("remark");
        final String shareCount = map.get("share_count");
        final String chstime = map.get("chstime");
        String guestbook = map.get("guestbook");
        final String playUrl = map.get("play_url");
        //头像
        Glide.with(mContext)
                .load(avatar_m)
                .asBitmap()
                .into(viewHolder.avatar);
        Glide.with(mContext)
                .load(thumb)
                .asBitmap()
                .into(viewHolder.bigImg);
        viewHolder.name.setText(publisher);
        viewHolder.time.setText(chstime);
        viewHolder.videoTitle.setText(title);
        // The remark line is hidden when empty so a recycled view does not keep an earlier row's
        // text.
        if (TextUtils.isEmpty(remark)) {
            viewHolder.video_content.setVisibility(View.GONE);
        } else {
            viewHolder.video_content.setVisibility(View.VISIBLE);
            viewHolder.video_content.setText(remark);
        }
        viewHolder.zan.setText(like_count);
        viewHolder.msg.setText(comment_count);
        viewHolder.study.setVisibility(View.GONE);
        //是否已经点过赞
        viewHolder.iconzan.setImageResource("true".equals(is_like) ? R.mipmap.i_zan_yes : R.mipmap.i_zan_no);
        //评论数据
        final ArrayList<Map<String, String>> guestbooks = JsonUtils.getListMapByJson(guestbook);
        // The "more" label shows only at 3 or more comments. With 2 comments it stays hidden, and
        // with 3 it shows.
        viewHolder.vMore.setVisibility(guestbooks.size() >= 3 ? View.VISIBLE : View.GONE);
        // Recycled views still hold the previous row's comment lines, so they are cleared before
        // this row's lines are added, each shown as "username：content".
        viewHolder.re_list.removeAllViews();
        for (int i = 0; i < guestbooks.size(); i++) {
            Map<String, String> guestbookMap = guestbooks.get(i);
            View huifu = View.inflate(mContext, R.layout.item_comment_tem, null);
            huifu.setPadding(0, 4, 0, 4);
            TextView name = (TextView) huifu.findViewById(R.id.name);
            TextView content = (TextView) huifu.findViewById(R.id.content);
            name.setText(guestbookMap.get("username") + "：");
            content.setText(guestbookMap.get("content"));
            viewHolder.re_list.addView(huifu);
        }
        /**
         * item的点击事件
         */
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row opens playback for this video id.
                BasePromote.toPlayVideo(mContext, id);
            }
        });
        /**
         * 点赞的监听
         */
        final ViewHolder finalViewHolder = viewHolder;
        // The click handler captures is_like and like_count as they were at bind time. The server
        // reply writes new values into the map, and they take effect only when the row is bound
        // again.
        viewHolder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already liked rows only show a toast and send no request.
                if ("true".equals(is_like)) {
                    UIUtils.showToast("您已经点过赞了");
                } else {
                    finalViewHolder.iconzan.setImageResource(R.mipmap.xiaozan2);
                    // Scales the icon to 1.5, then 2, then back to 1 on both axes over 1000 ms,
                    // giving instant feedback before the server answers.
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 2f, 1f);
                    PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 2f, 1f);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(finalViewHolder.iconzan, pvhY, pvhZ).setDuration(1000);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // After the pulse, the icon settles on the liked image no matter what
                            // the server later replies.
                            finalViewHolder.iconzan.setImageResource(R.mipmap.i_zan_yes);
                        }
                    });
                    objectAnimator.start();
                    OkHttpUtils.post()
                            .url(GlobalContanst.USER_LIKE)
                            .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mContext, "_uauth", "") + ";" + PreUtils.getString(mContext, "device", ""))
                            .addParams("type", "video")
                            .addParams("typeid", id)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Request request, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        StringUtil.showToast(mContext, jsonObject.getString("msg"));
                                        String code = jsonObject.getString("code");
                                        // Only a "0" code marks the map as liked, so a rebind
                                        // shows the filled icon and a second tap is refused.
                                        if ("0".equals(code)) {
                                            Map<String, String> map = datas.get(position);
                                            map.put("is_like", "true");
                                        }
                                        // The count is incremented only when it is a plain number
                                        // without the 万 suffix, and only while the bound value was
                                        // "false". For example, "12" is shown as "13", and "1.2万"
                                        // is left alone. The displayed count rises whatever the
                                        // code is, but the stored one only on "0".
                                        if (like_count.indexOf("万") == -1) {
                                            if ("false".equals(is_like)) {
                                                int zan = Integer.parseInt(like_count);
                                                finalViewHolder.zan.setText((zan + 1) + "");
                                                if ("0".equals(code)) {
                                                    // Stores the new count so a rebind keeps "13"
                                                    // instead of reverting to "12".
                                                    datas.get(position).put("like_count", (zan + 1) + "");
                                                }
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            }
        });
        boolean groupUser = StringUtil.isGroupUser(team_id, mContext);
        // Delete is offered only to a member of this row's team who is also a group owner.
        if (groupUser && StringUtil.isGroupOwner(mContext)) {
            viewHolder.share.setVisibility(View.VISIBLE);
        } else {
            viewHolder.share.setVisibility(View.GONE);
        }
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has a single item, so which is 0 for delete.
                String[] items = new String[]{"删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Passes the position captured when this row was bound.
                                deleteVideo(id, position);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        return convertView;
    }

    /**
     * Posts the video id as "video_ids". A "0" code removes the row at position and redraws the
     * list, and any other code shows the server's "msg". Network errors are only logged, and the
     * row stays.
     */
    public void deleteVideo(String ids, final int position) {
        OkHttpUtils.post()
                .url(GlobalContanst.TEAM_DELETE_VIDEO)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(mContext))
                .addParams("video_ids", ids)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                            if (listMapByJson.size() > 0) {
                                Map<String, String> map = listMapByJson.get(0);
                                if ("0".equals(map.get("code"))) {
                                    // Removal by index shifts every later row up by one.
                                    datas.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    UIUtils.showToast(map.get("msg"));
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or removal error is logged and the list is left unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Caches the item's child views so getView looks them up once per inflated view instead of on
     * every bind.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView bigImg;
        TextView name;
        TextView time;
        TextView zan, watch, msg;
        ImageView study;
        TextView videoTitle;
        ListView mListView;
        LinearLayout dianzan;
        ImageView iconzan;
        TextView vMore;
        TextView share;
        TextView video_content;
        LinearLayout re_list;

        /**
         * Fills every cached view from the inflated item layout. It must run once, right after
         * inflation, before the holder is stored as the tag.
         */
        public void findViewById(View view) {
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
            share = (TextView) view.findViewById(R.id.ic_share);
            video_content = (TextView) view.findViewById(R.id.video_content);
            re_list = (LinearLayout) view.findViewById(R.id.re_list);
        }
    }
}
