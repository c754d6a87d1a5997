/*
 * Shows the members of a team's WeChat group and lets the user delete several of them at once.
 * initData reads the team id from the intent and loads the list, which the inner adapter draws row
 * by row. The top-right icon switches the ListView into multiple choice mode, where row taps or
 * the select-all button fill ids with checked positions. shanchu turns those positions into member
 * ids for deleteUsers, which on success leaves choice mode and reloads the list. choiceFlag, state
 * and ids hold the selection between these methods, and quxiao and the back key reset them
 * together.
 */
package com.jalvinia.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.WechatUserBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信群成员
 */
public class WechatUserActivity extends BaseActivity {
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    /**
     * Bar holding the select-all and delete buttons; setChoiceMode shows it only while choice mode
     * is on.
     */
    @ViewInject(R.id.buttom_control)
    LinearLayout buttomLayout;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;
    @ViewInject(R.id.right_tx)
    TextView rightTx;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.right_icon)
    ImageView rightIcon;
    @ViewInject(R.id.quanxuan)
    TextView quanxuan;
    @ViewInject(R.id.shanchu)
    TextView shanchu;
    /**
     * Team whose members are listed and deleted; it is sent with both the list and the delete
     * request.
     */
    String teamId;
    Adapter mAdapter;
    /**
     * Mirrors whether the list is in multiple choice mode; the adapter and the back key read it.
     */
    boolean choiceFlag;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_study_dance);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.mipmap.d_delete_icon);
        toolTitle.setText("微信群成员");
        rightTx.setText("取消");
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightTx.setOnClickListener(this);
        quanxuan.setOnClickListener(this);
        shanchu.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks only change the selection while choice mode is on, and row 0 is never
                // selectable here: the list checks it before this runs, so it is unchecked again.
                if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode() && position == 0) {
                    mListView.setItemChecked(0, false);
                }
                if (ListView.CHOICE_MODE_MULTIPLE == mListView.getChoiceMode() && position != 0) {
                    // The adapter's ids are row positions, so this array holds the positions of
                    // the checked rows.
                    ids = mListView.getCheckedItemIds();
                    shanchu.setText("删除");
                    // All rows count as selected only when the checked count equals the whole list
                    // size; otherwise the button offers select-all again.
                    if (mListView.getCheckedItemCount() == mWechatUserEntityList.size()) {
                        quanxuan.setText("取消全选");
                        state = false;
                    } else {
                        quanxuan.setText("全选");
                        state = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // teamId must be read before getWechatList, because the request URL is built from it.
        teamId = getIntent().getStringExtra("team_id");
        getWechatList();
        // The adapter is created right after the request is queued, and the response callback uses
        // it when the reply arrives.
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Shared with the adapter once updateData is given this list, so clearing it here also empties
     * the adapter.
     */
    List<WechatUserBean.WechatUserEntity> mWechatUserEntityList = new ArrayList<>();

    public void getWechatList() {
        // Asks for the team's members with fixed paging values 0 and 200, sending the stored auth
        // and device values as a cookie.
        OkHttpUtils.get()
                .url(GlobalContanst.WECHAT_LIST + "?team_id=" + teamId + "&pgstart=" + 0 + "&pgoffset=" + 200)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // The spinner is hidden on failure as well, leaving an empty list.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                mProgressBar.setVisibility(View.GONE);
                LogUtil.e("getWechatList:" + response);
                try {
                    WechatUserBean wechatUserBean = gson.fromJson(response, WechatUserBean.class);
                    // Replaces the whole list with the parsed data; a null data field throws on
                    // size() and is caught below.
                    mWechatUserEntityList = wechatUserBean.getData();
                    if (mWechatUserEntityList.size() > 0) {
                        mAdapter.updateData(mWechatUserEntityList);
                    } else {
                        // With no members there is nothing to delete, so the icon that starts
                        // choice mode is hidden.
                        rightIcon.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void deleteUsers(String ids) {
        // Posts the team id and the joined member ids in one request.
        OkHttpUtils.post()
                .url(GlobalContanst.WECHAT_DEL)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("team_id", teamId)
                .addParams("uid", ids)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e("报错：" + e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("deleteUsers：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            StringUtil.showToast(WechatUserActivity.this, jsonObject.getString("msg"));
                            // Code 0 means success: leave choice mode, empty the shared list so
                            // the old rows vanish at once, then load it again.
                            if (jsonObject.getInt("code") == 0) {
                                quxiao();
                                mWechatUserEntityList.clear();
                                mAdapter.notifyDataSetChanged();
                                getWechatList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Positions of the checked rows, not member ids; shanchu maps them to ids.
     */
    long[] ids = {};//选中的id

    public void shanchu() {
        // Nothing is checked, so no request is sent.
        if (ids.length == 0 || ids == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // A position is used as an index into the member list. For example, checked rows 2 and
            // 5 send the ids of the members at index 2 and 5.
            String id = mWechatUserEntityList.get((int) ids[i]).getId();
            list.add(id);
        }
        LogUtil.e("ids:" + StringUtil.listToString(list));
        deleteUsers(StringUtil.listToString(list));
        // Cleared at once, so pressing delete again before the reload sends nothing.
        ids = new long[]{};
    }

    /**
     * Leaves choice mode and resets labels, checks and ids. The back key repeats these steps when
     * choice mode is on.
     */
    public void quxiao() {
        setChoiceMode(false);
        mListView.clearChoices();
        shanchu.setText("删除");
        quanxuan.setText("全选");
        // true makes the next select-all press check every row.
        state = true;
        ids = new long[]{};
    }

    /**
     * true means the next quanxuan call checks rows and false means it unchecks them.
     */
    boolean state;

    public void quanxuan() {
        // Starts at 1 because row 0 is never selectable. For example, with 4 rows and state true,
        // rows 1 to 3 are checked, the label reads 删除(3), and state turns false.
        for (int i = 1; i < mListView.getAdapter().getCount(); i++) {
            mListView.setItemChecked(i, state);
        }
        // Taken after the loop so ids matches what is now checked.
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
     * Switching to CHOICE_MODE_NONE does not clear checks; quxiao and the back key call
     * clearChoices themselves.
     */
    public void setChoiceMode(boolean flag) {
        mListView.setChoiceMode(flag ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        choiceFlag = flag;
        buttomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightTx.setVisibility(flag ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(flag ? View.GONE : View.VISIBLE);
        // Rows are redrawn so each one shows or hides its delete marker for the new mode.
        mAdapter.notifyDataSetChanged();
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
            case R.id.back_icon:
                finish();
                break;
            case R.id.right_tx:
                quxiao();
                break;
            case R.id.right_icon:
                // The top-right icon toggles choice mode; it is hidden while the mode is on, and
                // then the cancel text is shown instead.
                if (!choiceFlag) {
                    setChoiceMode(true);
                } else {
                    setChoiceMode(false);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            // In choice mode, back only cancels the selection; otherwise it closes the screen.
            if (choiceFlag) {
                setChoiceMode(false);
                mListView.clearChoices();
                shanchu.setText("删除");
                quanxuan.setText("全选");
                state = true;
                ids = new long[]{};
            } else {
                finish();
            }
            // The back key is consumed here, so the default handling in super never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws one row per member with avatar, nickname, an owner badge and a delete marker that
     * shows the row's checked state.
     */
    class Adapter extends BaseAdapter {
        List<WechatUserBean.WechatUserEntity> mWechatUserEntityList;

        public void updateData(List<WechatUserBean.WechatUserEntity> datalist) {
            this.mWechatUserEntityList = datalist;
            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            // Stays 0 until updateData gives a list, so the list can be attached before data
            // arrives.
            return mWechatUserEntityList != null ? mWechatUserEntityList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mWechatUserEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so the checked ids map straight to indices in the member
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WechatUserBean.WechatUserEntity userEntity = mWechatUserEntityList.get(position);
            ViewHolder viewHolder;
            // A new row is inflated only when none is recycled, and its views are looked up once
            // and kept in a ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(WechatUserActivity.this, R.layout.item_users, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.avatar);
                viewHolder.del = (ImageView) convertView.findViewById(R.id.del_icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Row 0's marker visibility is never set from choiceFlag, which fits the rule that row
            // 0 can't be selected.
            if (position != 0) {
                viewHolder.del.setVisibility(choiceFlag ? View.VISIBLE : View.GONE);
            }
            String isOwner = userEntity.getIsOwner();
            // The owner badge appears only when isOwner is exactly "1"; null, "null" and any other
            // value hide it.
            viewHolder.icon.setVisibility((isOwner == null || "null".equals(isOwner) || !"1".equals(isOwner)) ? View.GONE : View.VISIBLE);
            viewHolder.del.setImageResource(mListView.isItemChecked(position) ? R.mipmap.d_delete : R.mipmap.undelete);
            viewHolder.title.setText(userEntity.getNickName());
            String headImgUrl = (String) userEntity.getHeadImgUrl();
            // An empty URL shows the default image without a load; a failed load falls back to the
            // same image.
            if (!TextUtils.isEmpty(headImgUrl)) {
                Glide.with(WechatUserActivity.this).load(userEntity.getHeadImgUrl()).asBitmap().error(R.mipmap.dance_music_default).into(viewHolder.img);
            } else {
                viewHolder.img.setImageResource(R.mipmap.dance_music_default);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView del, icon;
        ImageView img;
        TextView title;
    }
}
