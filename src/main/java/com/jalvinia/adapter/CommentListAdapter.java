/*
 * Shows a list of comments, one row per entry of the list given to the constructor, and lets the
 * user like each row once. Each bind reads the entry at its position and fills in the avatar,
 * name, text, time and like count, and it attaches a nested adapter for the entry's quotes. A like
 * click records the position in likedPositions and raises the entry's like_count in place. It then
 * animates the icon and sends a GET request to the like endpoint, with a cookie built from stored
 * preferences. Row and reply clicks go to the listener, which must be set before rows are bound
 * for them to be wired.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.CommentData;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.MyScrollListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论list
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ItemViewHolder> {

    /**
     * Positions the user has liked, stored as strings and kept only in memory. The list starts
     * empty for each new adapter and is matched by position, not by comment id.
     */
    private List<String> likedPositions = new ArrayList<String>();
    List<CommentData.CommentEntity> commentEntityList;
    /**
     * Scratch field overwritten by every bind, so it holds whichever entry was bound last. The
     * like click reads its own local entry instead.
     */
    CommentData.CommentEntity commentEntity;
    JalviNiaApplication application;
    Context mContext;
    OnItemClickLitener mOnItemClickLitener;
    Animation mAnimation;
    /**
     * Count set by the most recent like click on any row, shared across all rows.
     */
    public int likenum;
    HttpUtils utils;
    Gson gson;

    public CommentListAdapter(List<CommentData.CommentEntity> commentEntityList, Context mContext) {
        this.commentEntityList = commentEntityList;
        this.mContext = mContext;
        application = JalviNiaApplication.getInstance();
        // With getItemId returning the position, these stable ids follow row positions rather than
        // comments.
        setHasStableIds(true);
        // A single HttpUtils instance is shared by every row's like request.
        utils = new HttpUtils();
        gson = new Gson();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout parameters declared on the root of item_comment
        // are not applied.
        View view = View.inflate(viewGroup.getContext(), R.layout.item_comment, null);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        itemViewHolder.setDatas(i);
    }

    @Override
    public int getItemCount() {
        return commentEntityList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mUserHead, mLike, mHotIcon;
        TextView mUserName, mCommentContent, mCommentTime;
        TextView mLikeCount, delCmt, mReply;
        MyScrollListView qutoeLv;
        RelativeLayout like_lay;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mUserHead = (ImageView) itemView.findViewById(R.id.user_head);
            mUserName = (TextView) itemView.findViewById(R.id.user_name);
            mCommentContent = (TextView) itemView.findViewById(R.id.comment_content);
            mCommentTime = (TextView) itemView.findViewById(R.id.comment_time);
            mLikeCount = (TextView) itemView.findViewById(R.id.comment_like_count);
            mLike = (ImageView) itemView.findViewById(R.id.comment_like);
            qutoeLv = (MyScrollListView) itemView.findViewById(R.id.qutoe_lv);
            like_lay = (RelativeLayout) itemView.findViewById(R.id.like_lay);
            delCmt = (TextView) itemView.findViewById(R.id.del_cmt);
            mReply = (TextView) itemView.findViewById(R.id.reply);
            mHotIcon = (ImageView) itemView.findViewById(R.id.hot_icon);

            //设置管理员权限
            if (PreUtils.getString(mContext, "role_value", "0").equals("1")) {
                // This runs once per holder at creation, not on each bind. A holder made while
                // role_value is "1" keeps the delete button visible. When the stored value is
                // missing, the default "0" leaves the layout's own visibility.
                delCmt.setVisibility(View.VISIBLE);
            }
        }

        public void setDatas(final int position) {
            commentEntity = commentEntityList.get(position);
            // A fresh QutoesAdapter is built on every bind from this entry's quotes.
            qutoeLv.setAdapter(new QutoesAdapter(commentEntity.quotes, mContext));

            if (!StringUtil.isNull(commentEntity.avatar)) {
                Glide.with(mContext).load(commentEntity.avatar).asBitmap().placeholder(R.mipmap.dance_music_default).into(mUserHead);
            } else {
                // Clearing cancels any pending load into this recycled view, so a late avatar from
                // an earlier row cannot replace the default image.
                Glide.clear(mUserHead);
                mUserHead.setImageResource(R.mipmap.dance_music_default);
            }
            if (StringUtil.isNull(commentEntity.username)) {
                // Fallback display name used when the username is empty.
                mUserName.setText("99舞友");
            } else {
                mUserName.setText(commentEntity.username);
            }
            mCommentContent.setText(commentEntity.content);
            mCommentTime.setText(commentEntity.chstime);
            // The int is concatenated into a String because setText(int) would treat the number as
            // a resource id.
            mLikeCount.setText(commentEntity.like_count + "");
            // A liked position shows the pressed icon, and the count shows the entity's like_count,
            // which already includes the local +1.
            if (likedPositions.contains("" + position)) {
                mLike.setImageResource(R.mipmap.c_good_p);
            } else {
                mLike.setImageResource(R.mipmap.c_good);
            }

            // Positions 0, 1 and 2 show the hot icon and all later rows hide it. Both branches are
            // set because holders are recycled.
            mHotIcon.setVisibility(position <= 2 ? View.VISIBLE : View.GONE);

            // The listener captures the position from bind time. If that position is already in
            // likedPositions, the click does nothing, so each position can be liked once per
            // adapter instance.
            like_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is re-read at click time so the increment lands on this row's
                    // entry, not on the shared field.
                    CommentData.CommentEntity commentEntity = commentEntityList.get(position);
                    if (!likedPositions.contains("" + position)) {
                        likedPositions.add("" + position);
                        mLike.setImageResource(R.mipmap.c_good_p);
                        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.nn);
                        mLike.startAnimation(mAnimation);
                        // The count is raised on the entity and shown on screen. For example,
                        // like_count 7 becomes and shows 8.
                        likenum = ++commentEntity.like_count;
                        mLikeCount.setText(likenum + "");
                        // The icon and count change before the request is sent, and neither
                        // callback changes them again.
                        sendCommentLike(commentEntity.id);
                    }
                }
            });

            //评论监听
            if (mOnItemClickLitener != null) {
                // Both click listeners report getLayoutPosition() at click time rather than the
                // position captured at bind.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });

                //回复监听
                mReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemReplyClick(itemView, pos);
                    }
                });
            }
        }

        private void sendCommentLike(String id) {
            RequestParams params = new RequestParams();
            // Cookie value is "_uauth=" plus the stored token, then ";" and the stored device
            // string. A missing preference contributes an empty string.
            params.addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mContext, "_uauth", "") + ";"
                    + PreUtils.getString(mContext, "device", ""));
            // The comment id is appended directly as the comment_id query parameter.
            utils.send(HttpRequest.HttpMethod.GET, GlobalContanst.USER_COMMENT_LIKE + "?comment_id="
                    + id, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String comment_result = responseInfo.result;
                    // The response is only logged and is never parsed.
                    LogUtil.e("comment_result:" + comment_result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    /**
     * Both callbacks receive the clicked row view and its layout position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int postion);
        void onItemReplyClick(View view, int postion);
    }
}
