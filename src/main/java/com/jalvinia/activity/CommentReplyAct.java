/*
 * Shows a paged list of comments and replies that others left for the current user, and lets the
 * user answer one of them inline. initData wires the XListView to a CommentReplyAdapter and calls
 * getdataServer for the first page. onLoadMore fetches further pages while the lastid cursor is
 * not "0". Each row's reply button stores a target URL and row position on the adapter. The shared
 * send button later posts to that URL, marking the row as replied first and restoring its earlier
 * flag if the post fails. Tapping a row opens the video player, and tapping an avatar opens that
 * member's page.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.CommentRlyBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.NetWorkUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.jalvinia.weight.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyAct extends BaseActivity implements XListView.IXListViewListener{
    @ViewInject(R.id.list)
    XListView mXListView;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView tTitle;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.konglay)
    LinearLayout kongLay;
    @ViewInject(R.id.kongtxt)
    TextView kongTxt;
    @ViewInject(R.id.comment_edit)
    EditText commentEdit;
    @ViewInject(R.id.comment_btn)
    Button mButton;
    @ViewInject(R.id.comment_layout)
    LinearLayout commentLayout;



    /**
     * Created in initData, which must run before getdataServer's callback calls updateData on it.
     */
    CommentReplyAdapter mAdapter;
    /**
     * Accumulates every page fetched so far; updateData hands this same list reference to the
     * adapter, so the row positions used by the item click match the adapter's rows.
     */
    List<CommentRlyBean.CommentRlyEntity> mCommentRlyEntityList = new ArrayList<CommentRlyBean.CommentRlyEntity>();
    /**
     * Paging cursor sent as lastid. It holds the id of the last loaded entry, and "0" means either
     * the first request or that an empty page has ended paging.
     */
    String lastid = "0";
    /**
     * Stays true until the first load-more, so the empty-state view only replaces the list when
     * the initial page comes back empty.
     */
    boolean isFirst = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reply_msg);
        ViewUtils.inject(this);

    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted down by one to index the data list, so the first data row
                // (position 1) maps to entry 0. This relies on XListView placing one row before
                // the data rows.
                CommentRlyBean.CommentRlyEntity commentRlyEntity = mCommentRlyEntityList.get(position - 1);
                BasePromote.toPlayVideo(CommentReplyAct.this, commentRlyEntity.getVideo().getId());
            }
        });

    }

    @Override
    protected void initData() {
        tTitle.setText(getIntent().getStringExtra("name"));
        // Pull-to-refresh is turned off, which is why onRefresh can stay empty; only load-more
        // drives further requests.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(true);
        mXListView.setAutoLoadEnable(true);
        mXListView.setXListViewListener(this);
        mAdapter = new CommentReplyAdapter();
        mXListView.setAdapter(mAdapter);
        // The first call runs with lastid "0". The following call marks comment-reply messages as
        // read through NetWorkUtil.
        getdataServer();
        NetWorkUtil.setMsgread(GlobalContanst.READ_COMMENT_RLP, this);



    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }





    /**
     * Left empty because initData disables pull-to-refresh.
     */
    @Override
    public void onRefresh() {

    }




    // 列表adapter
    class CommentReplyAdapter extends BaseAdapter{
        /**
         * Separate from the activity's list of the same name. It stays null until updateData, and
         * getCount returns 0 while it is null.
         */
        List<CommentRlyBean.CommentRlyEntity> mCommentRlyEntityList;
        /**
         * Written by a row's reply button and read by the send button, so a reply always goes to
         * the last row whose reply button was tapped.
         */
        String rpyUrl;
        int currentPos;

        public void updateData(List<CommentRlyBean.CommentRlyEntity> list){
            mCommentRlyEntityList = list;
            notifyDataSetChanged();
        }

        /**
         * Puts back the is_reply value saved before the optimistic update, redraws the rows and
         * shows a "reply failed" toast.
         */
        private void replyFailed(int pos, String oldReply){
            mCommentRlyEntityList.get(pos).setIs_reply(oldReply);
            notifyDataSetChanged();
            StringUtil.showToast(CommentReplyAct.this, "回复失败");
        }
        @Override
        public int getCount() {
            return mCommentRlyEntityList != null ? mCommentRlyEntityList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return mCommentRlyEntityList != null && mCommentRlyEntityList.size() > position
                    ? mCommentRlyEntityList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CommentRlyBean.CommentRlyEntity dateEntity = mCommentRlyEntityList.get(position);
            ViewHolder viewHolder = null;
            if(convertView == null){
                convertView = View.inflate(CommentReplyAct.this, R.layout.item_commreply, null);
                viewHolder = new ViewHolder();
                viewHolder.mAvatar = (ImageView)convertView.findViewById(R.id.sys_avatar);
                viewHolder.mTime = (TextView)convertView.findViewById(R.id.sys_time);
                viewHolder.mName = (TextView)convertView.findViewById(R.id.sys_name);
                viewHolder.mCrName = (TextView)convertView.findViewById(R.id.cr_cus_name);
                viewHolder.mCrTx = (TextView)convertView.findViewById(R.id.cr_cus_tx);

                viewHolder.mCrMy = (TextView)convertView.findViewById(R.id.cr_my);
                viewHolder.mCrMytx = (TextView)convertView.findViewById(R.id.cr_my_tx);

                viewHolder.mRlyBtn = (TextView)convertView.findViewById(R.id.rly_btn);
                viewHolder.mRlyFlag = (TextView)convertView.findViewById(R.id.rly_flag);
                viewHolder.reply_me = (TextView) convertView.findViewById(R.id.reply_me);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Recycled views keep the visibility set on an earlier row, so every bind resets each
            // toggled view.
            viewHolder.mCrTx.setVisibility(View.GONE);
            // A reply id of "0" means the entry is a direct comment with no comment of the user's
            // under it. Otherwise the entry answers the user's own comment, and that comment's
            // text is also shown. mCrMy is hidden in both cases.
            if(dateEntity.getContent().getGuestbook().getReply().getId().equals("0")){
                viewHolder.mCrMy.setVisibility(View.GONE);
                viewHolder.mCrMytx.setVisibility(View.GONE);
                String replyText="评论了你: "+dateEntity.getContent().getGuestbook().getInfo();
                // The prefix and the grey #777777 are passed to StringUtil.changeTextColor
                // together with the full text.
                SpannableStringBuilder styledReply= StringUtil.changeTextColor(replyText, "评论了你:",Color.parseColor("#777777"));
                viewHolder.reply_me.setText(styledReply);
            }else {
                viewHolder.mCrMy.setVisibility(View.GONE);
                viewHolder.mCrMytx.setVisibility(View.VISIBLE);

                String replyText="回复了你: "+dateEntity.getContent().getGuestbook().getInfo();
                SpannableStringBuilder styledReply= StringUtil.changeTextColor(replyText, "回复了你:",Color.parseColor("#777777"));
                viewHolder.reply_me.setText(styledReply);

                String myCommentText="我的评论: "+dateEntity.getContent().getGuestbook().getReply().getInfo();
                SpannableStringBuilder styledMyComment= StringUtil.changeTextColor(myCommentText, "我的评论:",Color.parseColor("#777777"));
                viewHolder.mCrMytx.setText(styledMyComment);
            }
            // For a video titled Dance this builds 在"Dance"中 and passes the quoted part "Dance"
            // with colour #d70051.
            String video = "在\""+dateEntity.getVideo().getTitle() +"\"中";
            String hong = "\""+dateEntity.getVideo().getTitle() + "\"";
            SpannableStringBuilder text = StringUtil.changeTextColor(video, hong, Color.parseColor("#d70051"));
            viewHolder.mCrName.setText(text);
            viewHolder.mCrTx.setText(dateEntity.getContent().getGuestbook().getInfo());
            viewHolder.mName.setText(dateEntity.getMember().getName());
            viewHolder.mTime.setText(dateEntity.getCreate_time());

            Glide.with(CommentReplyAct.this).load(dateEntity.getMember().getImg()).asBitmap().placeholder(R.mipmap.team_default).into(viewHolder.mAvatar);
            // Only the string "1" counts as replied; any other value shows the plain reply label.
            if(dateEntity.getIs_reply().equals("1")){
                viewHolder.mRlyBtn.setText("已回复");
            }else{
                viewHolder.mRlyBtn.setText("回复");
            }
            viewHolder.mRlyFlag.setVisibility(View.GONE);
            viewHolder.mRlyBtn.setVisibility(View.VISIBLE);

            viewHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent star = new Intent(CommentReplyAct.this, DanceTeamDetialActivity.class);
                    star.setAction("ABC");
                    star.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The member uid must be a decimal integer string; Integer.parseInt throws
                    // otherwise.
                    star.putExtra(GlobalContanst.BUNDLE_TEAM_ID,Integer.parseInt(dateEntity.getMember().getUid()));
                    star.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, "空间主页");
                    startActivity(star);
                }
            });


            viewHolder.mRlyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentLayout.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                    StringUtil.ShowKeyboard(commentEdit);
                    // With video id 12, guestbook id 34 and entry id 56 this gives
                    // USER_COMMENT_ADD?typeid=12&parent=34&msg_id=56.
                    rpyUrl = GlobalContanst.USER_COMMENT_ADD + "?typeid=" + mCommentRlyEntityList.get(position).getVideo().getId() + "&parent="+mCommentRlyEntityList.get(position).getContent().getGuestbook().getId()+"&msg_id=" + mCommentRlyEntityList.get(position).getId();
                    currentPos = position;
                }
            });

            // Every bind replaces the one shared button's listener. Each listener reads currentPos
            // and rpyUrl from the adapter, so whichever listener is installed posts for the row
            // chosen last.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input does nothing, and the input layout stays visible.
                    if(!StringUtil.isNull(commentEdit.getText().toString())){
                        // The row is marked as replied and the input is hidden before the request
                        // is sent. A failed post puts the row's earlier state back.
                        final int replyPos = currentPos;
                        // The row index and old flag are captured here, so both callbacks restore
                        // this row even if currentPos changes before the response arrives.
                        final String oldReply = mCommentRlyEntityList.get(replyPos).getIs_reply();
                        mCommentRlyEntityList.get(replyPos).setIs_reply("1");
                        notifyDataSetChanged();
                        StringUtil.HideKeyboard(commentEdit);
                        commentLayout.setVisibility(View.INVISIBLE);
                        // The cookie header is "_uauth=" plus the stored _uauth value, then ";"
                        // and the stored device string.
                        OkHttpUtils.post()
                                .url(rpyUrl)
                                .addHeader(GlobalContanst.COOKIE,"_uauth="+PreUtils.getString(CommentReplyAct.this,"_uauth","") +";"+PreUtils.getString(CommentReplyAct.this, "device", ""))
                                .addParams("type", "video")
                                .addParams("content", commentEdit.getText().toString())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        e.printStackTrace();
                                        // A transport failure reverts the optimistic "1" flag.
                                        replyFailed(replyPos, oldReply);
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // Any errno other than "0" counts as failure,
                                            // including a missing errno, which optString returns
                                            // as "". A response that is not JSON is only logged,
                                            // and the row stays marked as replied.
                                            if (!"0".equals(new JSONObject(response).optString("errno"))) {
                                                replyFailed(replyPos, oldReply);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }

                }
            });


            return convertView;
        }


    }

    /**
     * Holds the row's child views in the convertView tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder{
        ImageView mAvatar;
        TextView mName,mTime,mCrName,mCrTx,mRlyBtn,mRlyFlag,mCrMy,mCrMytx;
        TextView reply_me;
    }



    // 服务器获取列表数据
    public void getdataServer() {
        LogUtil.e("COMMENT_REPLY_LIST-URL:"+GlobalContanst.COMMENT_REPLY_LIST +"?lastid="+lastid);
        // Sends the same cookie as the reply post, with the current lastid as the page cursor.
        OkHttpUtils.get().url(GlobalContanst.COMMENT_REPLY_LIST + "?lastid=" + lastid).addHeader(GlobalContanst.COOKIE,"_uauth="+PreUtils.getString(CommentReplyAct.this,"_uauth","") +";"+PreUtils.getString(CommentReplyAct.this, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                // An error leaves lastid unchanged, so the next load-more requests the same page
                // again.
                mXListView.stopLoadMore();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("COMMENT_REPLY_LIST:"+response);
                // Stops the load-more footer and hides the progress bar before parsing, so both
                // reset even when parsing fails.
                mXListView.stopLoadMore();
                mProgressBar.setVisibility(View.GONE);
                try {
                    // Any parse or field error is caught below and only logged, which leaves the
                    // list and cursor unchanged.
                    CommentRlyBean bean = gson.fromJson(response, CommentRlyBean.class);
                    // A nonzero code is ignored without any message.
                    if(bean.getCode() == 0){
                        List<CommentRlyBean.CommentRlyEntity> entityList = bean.getData();
                        if(entityList.size() > 0){
                            // Moves the cursor to the last entry of this page, e.g. ids 90, 88, 85
                            // set lastid to "85" for the next request.
                            lastid = entityList.get(entityList.size() - 1).getId();
                            mCommentRlyEntityList.addAll(entityList);
                            mAdapter.updateData(mCommentRlyEntityList);

                        }else{
                            // Shows a "no more" toast.
                            StringUtil.showToast(CommentReplyAct.this, "没有更多了");
                            // On the very first fetch the empty-state layout replaces the list.
                            if(isFirst) {
                                kongLay.setVisibility(View.VISIBLE);
                                mXListView.setVisibility(View.GONE);
                                kongTxt.setText("暂时还没有评论/回复哦~");
                            }
                            // Resetting to "0" makes onLoadMore stop requesting further pages.
                            lastid = "0";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Once any load-more has happened, a later empty page never shows the empty-state view.
        isFirst = false;
        // A cursor of "0" means paging has ended, or the first fetch never set it, so the footer
        // is stopped without a request.
        if(!lastid.equals("0")){
            getdataServer();
        }else{
            mXListView.stopLoadMore();
        }
    }

}
