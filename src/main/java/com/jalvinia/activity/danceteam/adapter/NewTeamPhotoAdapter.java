/*
 * Renders a list of team photo posts, each with the publisher's avatar, name and time, remark,
 * like and comment counts, up to a nine-image grid, and the post's comment list. getView reads one
 * string map per row from mDatas and parses the JSON-encoded comment and image fields. It wires
 * clicks to the detail screen, the report callback, a like request and a delete request. The like
 * and delete responses write back into the shared mDatas list and call notifyDataSetChanged, so
 * the list must stay the same object the adapter was built with.
 */
package com.jalvinia.activity.danceteam.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.danceteam.NewTeamPhotoDetailActivity;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.utils.UIUtils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each element of mDatas is one post, keyed by server field names such as "id", "like_count" and
 * "guestbook"; teamId decides delete visibility and is sent with delete requests.
 */
public class NewTeamPhotoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Optional; when null, tapping report does nothing.
     */
    private ReportCallBack mReportCallBack;
    private List<Map<String, String>> mDatas;
    private String teamId;

    public NewTeamPhotoAdapter(Context mContext, ReportCallBack reportCallBack, List<Map<String, String>> mDatas,String teamId) {
        this.mContext = mContext;
        this.mReportCallBack = reportCallBack;
        this.mDatas = mDatas;
        this.teamId = teamId;
    }

    @Override
    public int getCount() {
        // A null list yields an empty view instead of a NullPointerException.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position in mDatas; no item object or stable id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder is built only for a freshly inflated row and kept in its tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_new_team_photo, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Values are captured as final locals because the click listeners and network callbacks
        // below read them after getView returns.
        final Map<String, String> map = mDatas.get(position);
        final String id = map.get("id");
        String remark = map.get("remark");
        final String isLike = map.get("is_like");
        final String likeCount = map.get("like_count");
        String commentCount = map.get("comment_count");
        String addTime = map.get("add_time");
        String publisher = map.get("publisher");
        final String avatar_m = map.get("avatar_m");
        String guestbook = map.get("guestbook");
        String t_img = map.get("t_img");
        String s_img = map.get("s_img");
        final String uid = map.get("uid");

        Glide.with(mContext).load(avatar_m).asBitmap().dontAnimate().into(viewHolder.avatar);
        viewHolder.name.setText(publisher);
        viewHolder.time.setText(addTime);
        viewHolder.videoTitle.setText(remark);
        // A remark that is blank or only whitespace hides the title line instead of leaving an
        // empty gap.
        if (TextUtils.isEmpty(remark.trim())) {
            viewHolder.videoTitle.setVisibility(View.GONE);
        } else {
            viewHolder.videoTitle.setVisibility(View.VISIBLE);
        }
        viewHolder.video_content.setVisibility(View.GONE);

        viewHolder.zan.setText(likeCount);
        viewHolder.msg.setText(commentCount);
        // Only the exact string "true" counts as liked; any other value, including null, shows the
        // unliked icon.
        viewHolder.iconzan.setImageResource("true".equals(isLike) ? R.mipmap.i_zan_yes : R.mipmap.i_zan_no);

        ArrayList<Map<String, String>> guestbookList = JsonUtils.getListMapByJson(guestbook);
        // The "more" link appears only with three or more comments, while the inline list appears
        // with at least one, so one or two comments show without the link.
        viewHolder.vMore.setVisibility(guestbookList.size() >= 3 ? View.VISIBLE : View.GONE);
        viewHolder.re_list.setVisibility(View.GONE);
        viewHolder.mListView.setVisibility(guestbookList.size() >= 1 ? View.VISIBLE : View.GONE);
        // A new PingLunAdapter is created on every bind, because a recycled row may hold another
        // post's comments.
        PingLunAdapter pingLunAdapter = new PingLunAdapter(mContext, guestbookList);
        viewHolder.mListView.setAdapter(pingLunAdapter);

        ArrayList<Map<String, String>> imgThumList = JsonUtils.getListMapByJson(t_img);
        ArrayList<Map<String, String>> imgOriginalList = JsonUtils.getListMapByJson(s_img);
        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        // Thumbnail and original lists are paired by index, so if one list is longer its extra
        // entries are dropped; 4 thumbnails and 3 originals give 3 grid images.
        int minLength = Math.min(imgThumList.size(), imgOriginalList.size());
        for (int i = 0; i < minLength; i++) {
            ImageInfo imageInfo = new ImageInfo();
            String thumImg = imgThumList.get(i).get("");
            imageInfo.setThumbnailUrl(thumImg);
            String originalImg = imgOriginalList.get(i).get("");
            imageInfo.setBigImageUrl(originalImg);
            imageInfoList.add(imageInfo);
        }
        viewHolder.nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, imageInfoList));
        // The "more" link and the comment count both open the detail screen for this post's id.
        viewHolder.vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewTeamPhotoDetailActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        });
        viewHolder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewTeamPhotoDetailActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        });
        viewHolder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportCallBack != null) {
                    mReportCallBack.report(id, position);
                }
            }
        });
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLike was captured at bind time; after a successful like the data map is
                // updated and the refresh rebinds the row with the new value.
                if ("true".equals(isLike)) {
                    UIUtils.showToast("您已经点过赞了");
                } else {
                    // The cookie header is built from the stored "_uauth" and "device"
                    // preferences, each empty if missing, and the request names the liked item by
                    // type "photo" and the post id.
                    OkHttpUtils.post().url(GlobalContanst.NEW_TEAM_PHOTO_ITEM_LIKE).addHeader(GlobalContanst.COOKIE, "_uauth="+ PreUtils.getString(mContext,"_uauth","")+";"+PreUtils.getString(mContext,"device","")).addParams("type", "photo").addParams("typeid", id).build().execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Toast.makeText(mContext, "点赞失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The server's "msg" is shown whatever the code, so the user also
                                // sees failure messages.
                                StringUtil.showToast(mContext,jsonObject.getString("msg"));
                                if ("0".equals(jsonObject.getString("code"))) {
                                    // Marks the post liked in the shared data before the
                                    // animation, so a rebind during the animation already shows
                                    // the liked state.
                                    mDatas.get(position).put("is_like","true");
                                    finalViewHolder.iconzan.setImageResource(R.mipmap.xiaozan2);
                                    // The icon scales from 1.5x up to 2x and back to normal size
                                    // over one second.
                                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 2f, 1f);
                                    PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 2f, 1f);
                                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(finalViewHolder.iconzan, pvhY, pvhZ).setDuration(1000);
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            finalViewHolder.iconzan.setImageResource(R.mipmap.i_zan_yes);
                                            // The refresh happens only after the animation ends,
                                            // so a rebind cannot cut the animation short.
                                            NewTeamPhotoAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                    animator.start();
                                }
                                // Counts containing "万" are skipped because Integer.parseInt
                                // cannot read them; a plain "12" becomes "13" on screen and in the
                                // data map.
                                if (likeCount.indexOf("万")==-1 && "false".equals(isLike)){
                                    finalViewHolder.zan.setText(Integer.parseInt(likeCount) + 1 + "");
                                    mDatas.get(position).put("like_count", Integer.parseInt(likeCount) + 1 + "");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
        // The delete control shows for a team member who is also group owner, or for the post's
        // own publisher; with no stored uid the comparison uses "0".
        if ((StringUtil.isGroupUser(teamId,mContext)&&StringUtil.isGroupOwner(mContext))||(PreUtils.getInt(mContext,"uid",0)+"").equals(uid)) {
            viewHolder.share.setVisibility(View.VISIBLE);
        }else{
            viewHolder.share.setVisibility(View.GONE);
        }
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[]{"删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("确定要删除吗?");
                // The positive button carries the cancel label and only dismisses; the negative
                // button carries the confirm label and runs deleteVideo.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo(id, position);
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    /**
     * Removes a post on the server for this team, then drops it from mDatas only when the first
     * parsed response map has code "0"; otherwise that map's "msg" is shown as a toast.
     */
    public void deleteVideo(final String id, final int position) {
        OkHttpUtils.post().url(GlobalContanst.NEW_TEAM_PHOTO_LIST_DELETE).addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(mContext)).addParams("id", id).addParams("team_id",teamId).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure is only logged; the row stays and the user gets no message.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<Map<String, String>> mapByJson = JsonUtils.getListMapByJson(response);
                    // An empty parse result leaves the list unchanged and shows nothing.
                    if (mapByJson.size() > 0) {
                        Map<String, String> map = mapByJson.get(0);
                        if ("0".equals(map.get("code"))) {
                            // position is the index captured when the row was bound, so it refers
                            // to the post at that index in mDatas when the response arrives.
                            mDatas.remove(position);
                            NewTeamPhotoAdapter.this.notifyDataSetChanged();
                        } else {
                            UIUtils.showToast(map.get("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or removing is logged and swallowed, leaving the
                    // list as it was.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Holds references to one row's child views; bigImg, study and watch are looked up but not set
     * by getView.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView bigImg;
        TextView name;
        TextView time;
        ImageView study;
        TextView zan;
        TextView watch;
        TextView msg;
        TextView videoTitle;
        ListView mListView;
        LinearLayout dianzan;
        ImageView iconzan;
        TextView vMore;
        TextView share;
        TextView video_content;
        LinearLayout re_list;
        NineGridView nineGrid;
        TextView report;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            bigImg = (ImageView) view.findViewById(R.id.img);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            zan = (TextView) view.findViewById(R.id.ic_zan);
            watch = (TextView) view.findViewById(R.id.ic_watch);
            msg = (TextView) view.findViewById(R.id.ic_msg);
            videoTitle = (TextView) view.findViewById(R.id.video_title);
            mListView = (ListView) view.findViewById(R.id.c_list);
            dianzan = (LinearLayout) view.findViewById(R.id.dianzan);
            iconzan = (ImageView) view.findViewById(R.id.iconzan);
            vMore = (TextView) view.findViewById(R.id.v_more);
            share = (TextView) view.findViewById(R.id.ic_share);
            video_content = (TextView) view.findViewById(R.id.video_content);
            re_list = (LinearLayout) view.findViewById(R.id.re_list);
            nineGrid = (NineGridView) view.findViewById(R.id.nineGrid);
            report = (TextView) view.findViewById(R.id.report);
        }
    }

    /**
     * Implemented by the hosting screen, which receives the post id and row position to run the
     * report flow.
     */
    public interface ReportCallBack {
        public void report(String id, int position);
    }
}
