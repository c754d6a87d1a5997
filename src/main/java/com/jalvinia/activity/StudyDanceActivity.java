/*
 * Shows a team's dance-learning videos in a paged list and lets the user select and delete them.
 * initData reads the team id, hides the right delete icon if either StringUtil.isGroupOwner or
 * StringUtil.isGroupUser returns false, and requests page 0. getInstructList appends each page's
 * entries to mStudyVideoEntities, and stopping a scroll at the last row requests the next page
 * until an empty page sets noMore. The right icon toggles multiple-choice mode through
 * setChoiceMode, and shanchu maps the checked positions to video ids. A successful delete resets
 * the selection, empties the list and reloads from page 0.
 */
package com.jalvinia.activity;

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
import com.jalvinia.bean.StudyVideo;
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

public class StudyDanceActivity extends BaseActivity {

    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;

    Adapter mAdapter;
    /**
     * The one backing list. Adapter.updateData stores this same reference, so clearing it here
     * also empties the adapter.
     */
    List<StudyVideo.StudyVideoEntity> mStudyVideoEntities = new ArrayList<>();
    String teamId;

    @ViewInject(R.id.empty_layout)
    LinearLayout emptyLayout;

    @ViewInject(R.id.buttom_control)
    LinearLayout buttomLayout;
    @ViewInject(R.id.right_tx)
    TextView rightTx;
    @ViewInject(R.id.quanxuan)
    TextView quanxuan;
    @ViewInject(R.id.shanchu)
    TextView shanchu;

    /**
     * Checked item ids read from the ListView, which equal row positions. Reset to an empty array
     * whenever the selection is cancelled or a delete is sent.
     */
    long[] ids = {};
    /**
     * True while multiple-choice mode is on. getView reads it to show each row's marker, and the
     * back key reads it to leave the mode instead of finishing.
     */
    boolean choiceFlag;
    /**
     * Page number sent as pgstart. Incremented before each scroll-triggered request and set back
     * to 0 after a delete.
     */
    int index = 0;
    /**
     * Value the next select-all applies to every row: true checks all, false unchecks all. It
     * flips after each quanxuan call, and item clicks set it from whether every row is checked.
     */
    boolean state = true;
    /**
     * Set once a page comes back empty, which stops further scroll requests until a delete resets
     * it.
     */
    boolean noMore;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_study_dance);
        ViewUtils.inject(this);

        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.mipmap.d_delete_icon);
        toolTitle.setText("学跳舞蹈");
        rightTx.setText("取消");
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightTx.setOnClickListener(this);
        quanxuan.setOnClickListener(this);
        shanchu.setOnClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped with the last loaded row visible.
                // Example: with 20 entries loaded and last visible position 19 (size - 1), index
                // goes from 0 to 1 and page 1 is requested.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mListView.getLastVisiblePosition() == mStudyVideoEntities.size() - 1) {
                        if (!noMore) {
                            index++;
                            getInstructList(teamId, index);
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
                // In multiple-choice mode the ListView has already toggled this row's check before
                // calling here, so the handler only reads the state back. It refreshes ids and
                // sets the select-all label and state from whether every loaded row is now
                // checked. Outside that mode a tap opens the video by its entity id.
                if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode()) {
                    ids = mListView.getCheckedItemIds();
                    // Unlike quanxuan, this sets the delete label without a count.
                    shanchu.setText("删除");
                    if (mListView.getCheckedItemCount() == mStudyVideoEntities.size()) {
                        quanxuan.setText("取消全选");
                        state = false;
                    } else {
                        quanxuan.setText("全选");
                        state = true;
                    }
                    // Rebinds the rows so getView redraws each row's checked or unchecked marker.
                    mAdapter.notifyDataSetChanged();
                } else {
                    BasePromote.toPlayVideo(StudyDanceActivity.this, mStudyVideoEntities.get(position).getId());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The team id feeds the membership check and every page request, so it is read before
        // both.
        teamId = getIntent().getStringExtra("team_id");
        if (!StringUtil.isGroupOwner(this)) {
            rightIcon.setVisibility(View.GONE);
        }
        if (!StringUtil.isGroupUser(teamId, this)) {
            rightIcon.setVisibility(View.GONE);
        }

        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // First page. The progress bar stays visible until one of the callbacks hides it.
        getInstructList(teamId, 0);
    }

    /**
     * Requests one page, sending index as pgstart with a fixed pgoffset of 20. The cookie header
     * joins the stored _uauth and device preference values, each defaulting to an empty string.
     */
    public void getInstructList(String teamId, int index) {
        OkHttpUtils.get()
                .url(GlobalContanst.TEAM_STUDY_DANCE + "?" + "team_id=" + teamId + "&pgstart=" + index + "&pgoffset=20")
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only the progress bar is hidden. The list and the paging fields stay
                // as they were.
                mProgressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("学跳舞蹈：" + response);
                // Hidden on every response and shown again below only if the merged list is still
                // empty.
                emptyLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                try {
                    StudyVideo studyVideo = gson.fromJson(response, StudyVideo.class);
                    if (studyVideo.getCode() == 0) {
                        List<StudyVideo.StudyVideoEntity> data = studyVideo.getData();
                        // An empty page is the only end-of-data signal. A non-empty page is
                        // appended and handed to the adapter, which keeps the same list reference.
                        if (data.size() == 0) {
                            noMore = true;
                        } else {
                            for (StudyVideo.StudyVideoEntity videoEntity:data
                                 ) {
                                mStudyVideoEntities.add(videoEntity);
                            }
                            mAdapter.updateData(mStudyVideoEntities);
                        }

                        // Checked after merging, so an empty later page does not show the empty
                        // layout while earlier rows remain. With no rows at all, the delete icon
                        // is hidden too.
                        if (mStudyVideoEntities.size() == 0) {
                            rightIcon.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        StringUtil.showToast(StudyDanceActivity.this, studyVideo.getMsg());
                    }
                } catch (Exception e) {
                    // A parse failure or a missing field is only printed, and the list stays
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the joined ids as video_ids with the same cookie header. The server message is toasted
     * whatever the outcome. Only code 0 leaves choice mode, empties the shared list and reloads
     * page 0 with paging reset.
     */
    public void deleteStudyVideo(String ids) {
        LogUtil.e("删除的ids:" + ids);
        OkHttpUtils.post().url(GlobalContanst.TEAM_STUDY_DELETE)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("video_ids", ids).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    StringUtil.showToast(StudyDanceActivity.this, jsonObject.getString("msg"));
                    if (jsonObject.getInt("code") == 0) {
                        // Clears the checked positions before the list is emptied, so no stale
                        // checks refer to the reloaded rows.
                        quxiao();
                        mStudyVideoEntities.clear();
                        mAdapter.notifyDataSetChanged();
                        index = 0;
                        noMore = false;
                        getInstructList(teamId, index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void processClick(View v) throws JSONException {
        switch (v.getId()) {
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
                // The right icon acts as a toggle between entering and leaving multiple-choice
                // mode.
                if (!choiceFlag) {
                    setChoiceMode(true);
                } else {
                    setChoiceMode(false);
                }
                break;
        }
    }

    /**
     * Maps each checked position to the entity at that index and joins their video ids with
     * StringUtil.listToString. Example: ids {0, 2} sends the ids of the first and third loaded
     * entities. ids is reset as soon as the request is started, not when the response arrives.
     */
    public void shanchu() {
        if (ids.length == 0 || ids == null) {
            return;
        }
        // item ids are list positions (see Adapter.getItemId)
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String id = mStudyVideoEntities.get((int) ids[i]).getId();
            list.add(id);
        }
        deleteStudyVideo(StringUtil.listToString(list));
        ids = new long[0];
    }

    /**
     * Leaves choice mode, clears every check, and restores both labels, state and ids to their
     * defaults. The back key does the same steps inline.
     */
    public void quxiao() {
        setChoiceMode(false);
        mListView.clearChoices();
        shanchu.setText("删除");
        quanxuan.setText("全选");
        state = true;
        ids = new long[0];
    }

    /**
     * Applies state to every row and then flips it, so the next tap does the opposite. Example:
     * with 5 rows and state true, all 5 are checked, ids becomes {0,1,2,3,4}, state turns false,
     * the label switches to the cancel text, and the delete label shows a count of 5.
     */
    public void quanxuan() {
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            mListView.setItemChecked(i, state);
        }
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
     * Switches the ListView choice mode, swaps the right icon for the cancel text, and shows or
     * hides the bottom bar. Callers that leave the mode call clearChoices separately.
     */
    public void setChoiceMode(boolean flag) {
        mListView.setChoiceMode(flag ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        choiceFlag = flag;
        buttomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightTx.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(flag ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * In choice mode the back key only resets the selection, the same way quxiao does. Otherwise
     * it finishes the activity. Returning true consumes the key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (choiceFlag) {
                setChoiceMode(false);
                mListView.clearChoices();
                shanchu.setText("删除");
                quanxuan.setText("全选");
                state = true;
                ids = new long[0];
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * hasStableIds returns true so the ListView records checked ids, which getCheckedItemIds
     * needs. Each id is simply the row position.
     */
    class Adapter extends BaseAdapter {

        List<StudyVideo.StudyVideoEntity> data;

        /**
         * Stores the caller's list reference rather than a copy and redraws.
         */
        public void updateData(List<StudyVideo.StudyVideoEntity> datav) {
            this.data = datav;
            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            // Returns 0 until the first non-empty page arrives.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudyVideo.StudyVideoEntity dataEntity = data.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(StudyDanceActivity.this, R.layout.item_study_video, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.del = (ImageView) convertView.findViewById(R.id.del);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The marker shows only in choice mode, and its image follows this position's checked
            // state. Rows must therefore be rebound whenever the checks change.
            viewHolder.del.setVisibility(choiceFlag ? View.VISIBLE : View.GONE);
            viewHolder.del.setImageResource(mListView.isItemChecked(position) ? R.mipmap.d_delete : R.mipmap.undelete);
            viewHolder.title.setText(dataEntity.getTitle());
            viewHolder.time.setText(dataEntity.getAdd_time());
            // Without an image any pending load is cancelled and the default picture is shown.
            if (!StringUtil.isNull(dataEntity.getImg())) {
                Picasso.with(StudyDanceActivity.this).load(dataEntity.getImg()).placeholder(R.mipmap.video_default).into(viewHolder.img);
            } else {
                Picasso.with(StudyDanceActivity.this).cancelRequest(viewHolder.img);
                viewHolder.img.setImageResource(R.mipmap.video_default);
            }

            return convertView;
        }
    }

    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView img, del;
        TextView title, time;
    }
}
