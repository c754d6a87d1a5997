/*
 * Shows a team's videos in a paged list and deletes videos, either one at a time from a long-press
 * dialog or in bulk through a multi-select mode. initData reads the team id, installs the adapter
 * and fetches page 0. Each page response appends to mBaseVideoBeanList, which the adapter holds by
 * reference, and an idle scroll that reaches the last row fetches the next page. Selection lives
 * in the ListView's choice mode plus the choiceFlag, ids and state fields, which setChoiceMode,
 * quxiao and onKeyDown reset together. A successful delete clears the list and reloads from page
 * 0.
 */
package com.jalvinia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.BaseVideoBean;
import com.jalvinia.bean.VideoListBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamVideoAcitvity extends BaseActivity {
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.buttom_control)
    LinearLayout buttomLayout;

    @ViewInject(R.id.quanxuan)
    TextView quanxuan;
    @ViewInject(R.id.shanchu)
    TextView shanchu;
    @ViewInject(R.id.right_tx)
    TextView rightTx;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;

    @ViewInject(R.id.go_see)
    TextView goSee;
    /**
     * Read from the "team_id" intent extra; sent as team_id on every page request, including the
     * reload after a delete.
     */
    String teamId;
    Adapter mAdapter;
    /**
     * Backing list for all fetched pages, in order. The adapter keeps this same instance, so
     * clearing or appending here changes what it shows once notified. Positions in it double as
     * item ids.
     */
    List<BaseVideoBean> mBaseVideoBeanList = new ArrayList<BaseVideoBean>();

    /**
     * Mirrors whether multi-select mode is on. getView reads it to show the per-row check icons,
     * and onKeyDown reads it to decide whether Back leaves selection or the screen.
     */
    boolean choiceFlag = false;

    /**
     * Checked row ids as last read from the ListView. Because getItemId returns the position, each
     * entry indexes mBaseVideoBeanList directly. It is emptied after a bulk delete.
     */
    long[] ids = {};
    /**
     * 判断全选与还是反选
     */
    boolean state = true;

    /**
     * Zero-based page counter last requested; bumped by the scroll listener and reset to 0 after a
     * successful delete.
     */
    int index = 0;
    /**
     * Set once a page comes back empty. After that, scrolling no longer asks for more pages
     * until a successful delete reloads the list.
     */
    boolean nomore = false;

    @Override
    protected void initView() {
        // The layout must be set before ViewUtils.inject so the @ViewInject fields can find their
        // views.
        setContentView(R.layout.activity_study_dance);
        ViewUtils.inject(this);
        toolTitle.setText("舞队视频");
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.mipmap.shangchuan);
        // setChoiceMode swaps this cancel text's visibility with the upload icon.
        rightTx.setText("取消");

    }

    @Override
    protected void initListener() {
        // Clicks on these views are dispatched by view id in processClick.
        rightIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        quanxuan.setOnClickListener(this);
        shanchu.setOnClickListener(this);
        rightTx.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //数据是否到底
                    if (mListView.getLastVisiblePosition() == (mBaseVideoBeanList.size() - 1)) {
                        //加载更多
                        //实现分页加载
                        if (!nomore) {
                            // index advances before the response arrives, so each idle stop at the
                            // bottom requests the next page number (0, then 1, then 2).
                            index++;
                            getVideoList(teamId, index);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CHOICE_MODE_MULTIPLE serves as the selection-mode flag. In it, taps toggle checks,
                // and outside it they open playback.
                if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode()) {
                    // Re-read on each tap so ids matches the checked positions that shanchu will
                    // delete.
                    ids = mListView.getCheckedItemIds();
                    shanchu.setText("删除");
                    // When every loaded row is checked, state becomes false, so the next quanxuan
                    // call unchecks them all. Otherwise it returns to select-all.
                    if (mListView.getCheckedItemCount() == mBaseVideoBeanList.size()) {
                        quanxuan.setText("取消全选");
                        state = false;
                    } else {
                        quanxuan.setText("全选");
                        state = true;
                    }
                    // Redraws rows so each check icon in getView follows isItemChecked.
                    mAdapter.notifyDataSetChanged();
                } else {
                    // position indexes mBaseVideoBeanList, which matches the adapter rows because
                    // the adapter holds that same list.
                    BasePromote.toPlayVideo(TeamVideoAcitvity.this, mBaseVideoBeanList.get(position).getId());
                }

            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                String[] items = {"删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(TeamVideoAcitvity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu has one entry, so which 0 deletes just the long-pressed video
                        // by its id.
                        switch (which) {
                            case 0:
                                deleteVideo(mBaseVideoBeanList.get(position).getId());
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }


    @Override
    protected void initData() {

        teamId = getIntent().getStringExtra("team_id");

        // When StringUtil.isGroupUser rejects the team id, the upload icon is hidden and the
        // empty-state text changes. goSee only becomes visible once a response leaves the list
        // empty.
        if (!StringUtil.isGroupUser(teamId, this)) {
            rightIcon.setVisibility(View.GONE);
            goSee.setText("什么也没有");
        }
        // The adapter's list stays null until the first non-empty page, so getCount reports 0
        // until then.
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        getVideoList(teamId, 0);
    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.quanxuan:
                quanxuan();
                break;
            case R.id.shanchu:
                shanchu();
                break;
            case R.id.right_tx:
                quxiao();
                break;
            case R.id.right_icon:
                startActivity(new Intent(this, LocalVideoActivity.class));
                break;
        }
    }

    /**
     * Maps the checked positions to video ids, joins them with StringUtil.listToString and sends
     * one delete request. For example, ids {0, 2} sends the ids of the first and third loaded
     * videos.
     */
    public void shanchu() {
        if (ids.length == 0 || ids == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String id = mBaseVideoBeanList.get((int) ids[i]).getId();
            list.add(id);
        }
        deleteVideo(StringUtil.listToString(list));
        // Selection mode ends right away, before the server answers. The list is reloaded only
        // when the delete response reports success.
        quxiao();
        ids = new long[]{};
    }

    /**
     * Leaves multi-select mode and restores the bottom-bar labels and state to select-all.
     * onKeyDown repeats these same steps for Back.
     */
    public void quxiao() {
        setChoiceMode(false);
        mListView.clearChoices();
        shanchu.setText("删除");
        quanxuan.setText("全选");
        state = true;
    }

    /**
     * Checks or unchecks every adapter row according to state, then flips state so the same button
     * toggles. With 5 rows and state true, all 5 are checked, state becomes false, the label reads
     * deselect-all and the delete button shows 删除(5).
     */
    public void quanxuan() {
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            mListView.setItemChecked(i, state);
        }
        // Read after the loop so ids holds the new selection, which is empty after deselect-all.
        ids = mListView.getCheckedItemIds();
        state = !state;
        if (state) {
            quanxuan.setText("全选");
        } else {
            quanxuan.setText("取消全选");
        }
        shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The choice mode set here is what onItemClick tests, so this decides whether taps select or
     * play. It also shows the bottom bar and cancel text in selection mode and the upload icon
     * outside it.
     */
    public void setChoiceMode(boolean flag) {
        mListView.setChoiceMode(flag ? mListView.CHOICE_MODE_MULTIPLE : mListView.CHOICE_MODE_NONE);
        choiceFlag = flag;
        buttomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightTx.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(!flag ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the list passed to updateData. This activity passes mBaseVideoBeanList itself,
     * so the adapter shares that instance.
     */
    class Adapter extends BaseAdapter {
        List<BaseVideoBean> mList;

        public void updateData(List<BaseVideoBean> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            // ListView.getCheckedItemIds only tracks ids when the adapter reports stable ids.
            // Without this, ids would stay empty.
            return true;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so the checked ids read into ids are list positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BaseVideoBean videoBean = mList.get(position);
            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(TeamVideoAcitvity.this, R.layout.item_team_video, null);
                viewHolder.mNewImg = (ImageView) convertView.findViewById(R.id.cover);
                viewHolder.mNewTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.mNewCount = (TextView) convertView.findViewById(R.id.p_count);
                viewHolder.mNewTime = (TextView) convertView.findViewById(R.id.time);
                viewHolder.mNewComment = (TextView) convertView.findViewById(R.id.p_comment);
                viewHolder.del = (ImageView) convertView.findViewById(R.id.del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every bound view is reset on each call, since a recycled row may still show another
            // position's state.
            viewHolder.del.setVisibility(choiceFlag ? View.VISIBLE : View.GONE);
            viewHolder.del.setImageResource(mListView.isItemChecked(position) ? R.mipmap.d_delete : R.mipmap.undelete);
            viewHolder.mNewCount.setText(videoBean.getPlay_count());
            viewHolder.mNewTitle.setText(videoBean.getTitle());
            viewHolder.mNewTime.setText(videoBean.getPub_time());
            viewHolder.mNewComment.setText(videoBean.getComment_count());
            // With no image, any pending load is cancelled and the default cover is shown.
            if (!StringUtil.isNull(videoBean.getImg())) {
                Picasso.with(TeamVideoAcitvity.this).load(videoBean.getImg()).placeholder(R.mipmap.video_default).into(viewHolder.mNewImg);
            } else {
                Picasso.with(TeamVideoAcitvity.this).cancelRequest(viewHolder.mNewImg);
                viewHolder.mNewImg.setImageResource(R.mipmap.video_default);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView mNewTitle;
        TextView mNewCount;
        TextView mNewTime;
        TextView mNewComment;
        ImageView mNewImg;
        ImageView del;
    }

    public void deleteVideo(String ids) {
        // ids is either a single video id or the joined string from shanchu, sent as video_ids.
        // Errors are only printed, so the list stays as it was.
        OkHttpUtils.post().url(GlobalContanst.TEAM_DELETE_VIDEO).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).addParams("video_ids", ids).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's msg is shown whatever the code; only code 0 triggers the
                    // reload.
                    StringUtil.showToast(TeamVideoAcitvity.this, jsonObject.getString("msg"));
                    if (jsonObject.getInt("code") == 0) {
                        // On success the list is rebuilt from page 0, and paging is enabled again.
                        mBaseVideoBeanList.clear();
                        mAdapter.notifyDataSetChanged();
                        index = 0;
                        nomore = false;
                        getVideoList(teamId, index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getVideoList(String teamId, int index) {
        // pgstart is sent the page counter as is, pgoffset is GlobalContanst.PAGE_SIZE, and the
        // cookie joins the stored _uauth value with the device string.
        OkHttpUtils.get().url(GlobalContanst.TEAM_VIDEOS + "?team_id=" + teamId + "&pgstart=" + index + "&pgoffset=" + GlobalContanst.PAGE_SIZE).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // The spinner is hidden on failure as well as success.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("舞队视频：" + response);
                mProgressBar.setVisibility(View.GONE);
                try {
                    // A parse failure, or a null data list, ends in the catch below and leaves the
                    // list unchanged.
                    VideoListBean videoListBean = gson.fromJson(response, VideoListBean.class);
                    List<BaseVideoBean> entityList = videoListBean.getData();

                    // An empty page turns paging off through nomore. A non-empty page is appended
                    // and passed to updateData, which is needed at least once because the
                    // adapter's list starts null.
                    if (entityList.size() == 0) {
                        StringUtil.showToast(TeamVideoAcitvity.this, "没有更多了");
                        nomore = true;
                    } else {
                        mBaseVideoBeanList.addAll(entityList);
                        mAdapter.updateData(mBaseVideoBeanList);
                    }
                    // goSee is made visible only here, when nothing at all has loaded.
                    if (mBaseVideoBeanList.size() == 0) {
                        goSee.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled on ACTION_DOWN. In selection mode it leaves selection as quxiao does;
        // otherwise it finishes. Other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (choiceFlag) {
                setChoiceMode(false);
                mListView.clearChoices();
                shanchu.setText("删除");
                quanxuan.setText("全选");
                state = true;
            } else {
                this.finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;

    }
}
