/*
 * Lists a dance team's members and lets an owner select and remove them, or invite others through
 * a WeChat share. initData picks which controls show based on the user's membership and ownership,
 * then loads up to 1000 members into the adapter. The toolbar delete toggle switches the list
 * between plain and multiple-choice mode. In choice mode, checked rows yield positions in ids,
 * shanchu maps those to uids, and a successful delete resets the selection and reloads. The invite
 * button fetches share text into fields that the popup's share button reads later. choiceFlag,
 * state and ids are shared by the click handlers, the adapter and the back key.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.TeanUserBean;
import com.jalvinia.utils.CustomShareListener;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamUsersActivity extends BaseActivity {

    /**
     * Taken from the "team_id" extra and reused by the list, delete-reload and invite requests.
     */
    String teamId;

    @ViewInject(R.id.shanchu_icon)
    TextView rightIcon;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView toolTitle;
    @ViewInject(R.id.quanxuan)
    TextView quanxuan;
    @ViewInject(R.id.shanchu)
    TextView shanchu;
    @ViewInject(R.id.list_view)
    ListView mListView;
    @ViewInject(R.id.buttom_control)
    LinearLayout buttomLayout;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.yaoqing)
    LinearLayout yaoqingLayout;
    @ViewInject(R.id.yaoqing_icon)
    TextView yaoqingIcon;

    Adapter mAdapter;
    /**
     * True while the list is in multiple-choice mode. The adapter then shows the delete icons, and
     * the back key leaves that mode instead of closing the screen.
     */
    boolean choiceFlag;
    /**
     * When true, the next quanxuan() call checks every selectable row; when false, it unchecks
     * them. quxiao and the back key reset it to true.
     */
    boolean state;
    /**
     * Checked item ids. Because getItemId returns the position and hasStableIds is true, these are
     * row positions: checking rows 2 and 4 gives {2, 4}. It starts empty, so shanchu does nothing
     * until a row is checked.
     */
    long[] ids = new long[0];

    /**
     * After a load this is the same list object the adapter holds, so clearing it also empties
     * what the adapter shows.
     */
    List<TeanUserBean.DataEntity.UserEntity> mUserEntities = new ArrayList<>();

    TeanUserBean.DataEntity.ShareEntity shareEntity;
    /**
     * title, content, image and url are filled by the invite response and read when the share
     * button is tapped. They stay null until that response arrives.
     */
    String title;
    String content;
    String image;
    String url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_study_dance);
        // Injection must follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ViewUtils.inject(this);
        toolTitle.setText("舞队成员");
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        shanchu.setOnClickListener(this);
        quanxuan.setOnClickListener(this);
        yaoqingIcon.setOnClickListener(this);
        // The invite bar and the cancel button start visible; initData may hide the invite bar
        // afterwards.
        yaoqingLayout.setVisibility(View.VISIBLE);
        quanxuan.setVisibility(View.VISIBLE);
        quanxuan.setText("取消");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks count only in selection mode. Row 0 is never selectable, which matches
                // quanxuan() starting at 1 and getView never toggling row 0's delete icon; the list
                // checks it before this runs, so it is unchecked again.
                if (ListView.CHOICE_MODE_MULTIPLE != mListView.getChoiceMode()) {
                    return;
                }
                if (position == 0) {
                    mListView.setItemChecked(0, false);
                    return;
                }
                // ids is refreshed on every click, so shanchu always sees the current selection.
                ids = mListView.getCheckedItemIds();
                shanchu.setText("删除");
                if (mListView.getCheckedItemCount() == mUserEntities.size()) {
                    quanxuan.setText("取消全选");
                    state = false;
                } else {
                    quanxuan.setText("取消");
                    state = true;
                }
                // getView reads each row's check state for its delete icon, so the list is redrawn
                // after every change.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        teamId = getIntent().getStringExtra("team_id");
        // A non-member loses the invite bar. A member who is not the owner loses the delete
        // toggle. An owner keeps both.
        if (!StringUtil.isGroupUser(teamId, this)) {
            LogUtil.e("进来哪里");
            yaoqingLayout.setVisibility(View.GONE);
        } else {
            if (!StringUtil.isGroupOwner(this)) {
                LogUtil.e("进来这里");
                rightIcon.setVisibility(View.GONE);
            }
        }
        // The adapter is attached before the fetch. Its list is still null, so getCount returns 0
        // and the list shows empty until the response arrives.
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        getUsersList(teamId);
    }

    public void getUsersList(String teamId) {
        OkHttpUtils
                .get()
                .url(GlobalContanst.TEAM_USERS + "?team_id=" + teamId + "&pgstart=0&pgoffset=1000")
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        // The progress bar is hidden on the error path as well, so it never spins
                        // forever.
                        mProgressBar.setVisibility(View.GONE);
                        LogUtil.e("舞队成员:" + response);

                        try {
                            TeanUserBean teanUserBean = gson.fromJson(response, TeanUserBean.class);
                            if (teanUserBean.getCode() == 0) {

                                // This replaces the activity's list reference, and updateData then
                                // hands the adapter that same object.
                                mUserEntities = teanUserBean.getData().getList();
                                shareEntity = teanUserBean.getData().getShare();
                                mAdapter.updateData(mUserEntities);
                                // With a single member only row 0 exists, and row 0 is never
                                // selectable, so the delete toggle is disabled.
                                if (mUserEntities.size() == 1) {
                                    rightIcon.setEnabled(false);
                                }
                            } else {
                                StringUtil.showToast(TeamUsersActivity.this, teanUserBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }


    /**
     * Sends the joined uid string as the "uid" parameter. The server message is toasted whatever
     * the code. On code 0, selection mode ends, the shared list is cleared, and the list is
     * fetched again.
     */
    public void deleteUsers(String ids) {
        OkHttpUtils
                .post()
                .url(GlobalContanst.TEAM_DELETE_USERS)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .addParams("uid", ids)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("删除成员：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            StringUtil.showToast(TeamUsersActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 0) {
                                quxiao();
                                // The activity and the adapter share this list, so clearing it
                                // empties the view at once. This keeps rows whose positions no
                                // longer match from showing during the reload.
                                mUserEntities.clear();
                                mAdapter.notifyDataSetChanged();
                                getUsersList(teamId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    public void shanchu() {
        {
            // Nothing is checked, so no request is sent.
            if (ids.length == 0 || ids == null) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                // Each id is a row position, so it indexes mUserEntities directly: position 3
                // yields the fourth member's uid.
                String id = mUserEntities.get((int) ids[i]).getUid();
                list.add(id);

            }
            LogUtil.e("ids:" + StringUtil.listToString(list));
            deleteUsers(StringUtil.listToString(list));
            // Cleared so that a second tap without a new selection sends nothing.
            ids = new long[0];
        }
    }

    /**
     * Leaves choice mode, drops every check, resets both button labels, and sets state to true so
     * the next select-all checks rows.
     */
    public void quxiao() {
        setChoiceMode(false);
        mListView.clearChoices();
        shanchu.setText("删除");
        quanxuan.setText("取消");
        state = true;
    }

    public void quanxuan() {
        // Starts at 1 because row 0 is never selectable. With 5 rows and state true, rows 1 to 4
        // are checked; with state false, they are unchecked.
        for (int i = 1; i < mListView.getAdapter().getCount(); i++) {
            if (state) {
                mListView.setItemChecked(i, true);

            } else {
                mListView.setItemChecked(i, false);
            }
        }
        // ids is read after the loop, so it matches the new selection before state flips for the
        // next call.
        ids = mListView.getCheckedItemIds();
        state = !state;
        if (state) {
            quanxuan.setText("取消");
        } else {
            quanxuan.setText("取消全选");
        }
        // The delete label shows how many rows are checked, for example "删除(4)" after checking
        // rows 1 to 4.
        shanchu.setText("删除(" + mListView.getCheckedItemCount() + ")");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds its own reference to the member list, set only through updateData. Position-based ids
     * together with hasStableIds make getCheckedItemIds return positions.
     */
    class Adapter extends BaseAdapter {
        List<TeanUserBean.DataEntity.UserEntity> mUserEntities;

        public void updateData(List<TeanUserBean.DataEntity.UserEntity> datav) {
            mUserEntities = datav;
            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first load, while the list is still null.
            return mUserEntities != null ? mUserEntities.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mUserEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TeanUserBean.DataEntity.UserEntity userEntity = mUserEntities.get(i);
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(TeamUsersActivity.this, R.layout.item_users, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) view.findViewById(R.id.avatar);
                viewHolder.del = (ImageView) view.findViewById(R.id.del_icon);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Row 0's delete icon visibility is never changed here, so it keeps the layout's
            // setting. Every other row follows choiceFlag.
            if (i != 0) {
                viewHolder.del.setVisibility(choiceFlag ? View.VISIBLE : View.GONE);
            }
            // The extra badge icon appears only for members whose role string is "30".
            viewHolder.icon.setVisibility(userEntity.getRole().equals("30") ? View.VISIBLE : View.GONE);
            // The icon image follows the ListView's own check state, which is why every selection
            // change ends with notifyDataSetChanged.
            viewHolder.del.setImageResource(mListView.isItemChecked(i) ? R.mipmap.d_delete : R.mipmap.undelete);
            viewHolder.title.setText(userEntity.getName());
            // An empty face URL skips loading entirely, leaving whatever image the row view
            // already shows.
            if (!StringUtil.isNull(userEntity.getFaceurl())) {
                Picasso.with(TeamUsersActivity.this)
                        .load(userEntity.getFaceurl())
                        .placeholder(R.mipmap.video_default)
                        .into(viewHolder.img);
            }
            return view;
        }
    }

    /**
     * Caches the four child views of a row so a recycled view skips findViewById.
     */
    class ViewHolder {
        ImageView img;
        ImageView del;
        TextView title;
        ImageView icon;
    }

    /**
     * Multiple choice mode is the signal onItemClick checks, and NONE turns selection off. The
     * bottom bar and the invite bar swap visibility with it.
     */
    public void setChoiceMode(boolean flag) {
        mListView.setChoiceMode(flag ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        choiceFlag = flag;
        buttomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        yaoqingLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            // Turns choice mode on or off. Turning it off here does not clear existing checks the
            // way quxiao does.
            case R.id.shanchu_icon:
                if (!choiceFlag) {
                    setChoiceMode(true);
                } else {
                    setChoiceMode(false);
                }
                break;
            case R.id.back_icon:
                this.finish();
                break;
            case R.id.shanchu:
                shanchu();
                break;
            case R.id.quanxuan:
                // The quanxuan button runs quxiao, not quanxuan(), so it cancels the selection.
                quxiao();
                break;
            case R.id.right_tx:
                quxiao();
                break;
            case R.id.yaoqing_icon:
                // The fetch is asynchronous and the popup opens at once. Until the response
                // arrives, the share fields hold earlier values or null, and the share button
                // checks image first.
                getInviteText();
                new PopupWindows(this, buttomLayout);
                break;
        }
    }

    public void getInviteText() {
        OkHttpUtils
                .get()
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", ""))
                .url(GlobalContanst.TEMA_INVITE_SHARE + "?team_id=" + teamId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The fields are assigned one at a time, so a missing key throws,
                            // skips the rest, and leaves the earlier ones updated.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                            title = jsonObject.getString("title");
                            content = jsonObject.getString("content");
                            image = jsonObject.getString("img");
                            url = jsonObject.getString("url");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Constructing this popup shows it immediately, full screen and anchored to the bottom of the
     * parent view.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Setting a background drawable lets the focusable, outside-touchable popup close on
            // outside taps and the back key.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            TextView shareWx = (TextView) view.findViewById(R.id.wxshare);
            ImageView closeIcon = (ImageView) view.findViewById(R.id.icon_guanbi);

            shareWx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing runs only when an image URL is present. Otherwise the tap does
                    // nothing and the popup stays open.
                    if (!StringUtil.isNull(image)) {
                        UMShareListener mShareListener = new CustomShareListener(TeamUsersActivity.this);
                        UMWeb web = new UMWeb(url);
                        web.setTitle(title);
                        web.setDescription(content);
                        web.setThumb(new UMImage(TeamUsersActivity.this, image));
                        new ShareAction(TeamUsersActivity.this)
                                .withMedia(web)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(mShareListener)
                                .share();
                        dismiss();
                    }
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (choiceFlag) {
                setChoiceMode(false);
                mListView.clearChoices();
                shanchu.setText("删除");
                quanxuan.setText("全选");
                state = true;
            } else {
                finish();
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
