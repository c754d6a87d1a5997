/*
 * Shows a team's photo posts in a paged pull-to-refresh list, twenty per page. Users who pass
 * StringUtil.isGroupUser can open NewSelectPhotoActivity to add photos, and the list refreshes
 * when that screen returns 200. getDataFromUrl loads pages into mDatas, which NewTeamPhotoAdapter
 * displays. The adapter's report callback records a post id and row position that the comment
 * send, the keyboard scroll and the local comment insertion all read, so a comment applies to the
 * most recently chosen post. A posted comment is added to that row's guestbook JSON locally
 * instead of reloading the list.
 */
package com.jalvinia.activity.danceteam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvinia.R;
import com.jalvinia.activity.baseactivity.NewBaseActivity;
import com.jalvinia.activity.danceteam.adapter.NewTeamPhotoAdapter;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.JsonUtils;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.view.TCInputTextMsgDialog;
import com.jalvinia.weight.XListView;
import com.lzy.ninegrid.NineGridView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTeamPhotoActivity extends NewBaseActivity implements XListView.IXListViewListener, View.OnClickListener, TCInputTextMsgDialog.OnTextSendListener, NewTeamPhotoAdapter.ReportCallBack {
    private ImageButton mBackIcon;
    private TextView mToolbarTitle;
    private ImageView mRightIcon;
    private XListView xListView;
    /**
     * Rows parsed from the list response. Each row's guestbook value is itself a JSON string
     * holding a list of comments.
     */
    private List<Map<String, String>> mDatas;
    private String teamId = "";
    /**
     * Zero-based page index sent as pgstart. Failed load-more requests step it back so it matches
     * the pages actually loaded.
     */
    private int pgstart = 0;
    private NewTeamPhotoAdapter adapter;
    private ProgressBar mLoadProgress;
    private TextView mNoData;
    private TCInputTextMsgDialog mInputTextMsgDialog;
    private ConstraintLayout constraintLayout;
    /**
     * Post id set by report and sent as typeid with the comment.
     */
    private String id;
    /**
     * Row in mDatas set by report. It is read by the comment insertion and the keyboard scroll.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_team_photo);
        initView();
        initListener();
        initData();
    }

    /**
     * Runs after initView, so the group check can replace the default empty-state text set there.
     */
    private void initData() {
        teamId = getIntent().getStringExtra("team_id");
        String teamName = getIntent().getStringExtra("team_name");
        if (!StringUtil.isGroupUser(teamId, this)) {
            mRightIcon.setVisibility(View.GONE);
            mNoData.setText("什么也没有");
        } else {
            mRightIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(teamName)) {
            mToolbarTitle.setText(teamName + "的相册");
        } else {
            mToolbarTitle.setText("舞队相册");
        }
        mDatas = new ArrayList<>();
        adapter = new NewTeamPhotoAdapter(this, this, mDatas, teamId);
        xListView.setAdapter(adapter);
        // The first load is a refresh, starting from page 0.
        getDataFromUrl(true);
    }

    private void getDataFromUrl(final boolean isRefresh) {
        // Load-more advances the page before the request. With pages 0 and 1 loaded, pgstart is 1,
        // and a failed load-more moves it to 2 and back to 1, so the same page is asked for next
        // time.
        if (isRefresh) {
            pgstart = 0;
        } else {
            pgstart++;
        }
        OkHttpUtils.get()
                .url(GlobalContanst.NEW_TEAM_PHOTO_LIST + "?team_id=" + teamId + "&pgoffset=20&pgstart=" + pgstart)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (!isRefresh)
                            pgstart--;
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        mLoadProgress.setVisibility(View.GONE);
                        showToast("服务异常，请返回或重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        // The first parsed map carries code, msg and data, and data is parsed
                        // again as the nested list of posts.
                        ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                        if (listMapByJson.size() > 0) {
                            Map<String, String> map = listMapByJson.get(0);
                            if ("0".equals(map.get("code"))) {
                                String data = map.get("data");
                                ArrayList<Map<String, String>> dataList = JsonUtils.getListMapByJson(data);
                                if (dataList.size() > 0) {
                                    // A refresh clears old rows only once new rows arrive.
                                    if (isRefresh) {
                                        mDatas.clear();
                                        mNoData.setVisibility(View.GONE);
                                        xListView.setVisibility(View.VISIBLE);
                                    }
                                    mDatas.addAll(dataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty page on refresh shows the empty view but keeps the
                                    // old rows in mDatas. An empty later page leaves pgstart
                                    // advanced.
                                    if (isRefresh) {
                                        mNoData.setVisibility(View.VISIBLE);
                                        xListView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // On refresh, a non-zero code changes nothing except stopping the
                                // loaders below.
                                if (!isRefresh) {
                                    pgstart--;
                                    showToast(map.get("msg"));
                                }
                            }
                        } else {
                            if (isRefresh)
                                mNoData.setVisibility(View.VISIBLE);
                            else
                                pgstart--;
                        }
                        // Every response branch ends by hiding the progress bar and stopping both
                        // list animations.
                        mLoadProgress.setVisibility(View.GONE);
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }
                });
    }

    private void initListener() {
        mBackIcon.setOnClickListener(this);
        mRightIcon.setOnClickListener(this);
        // Registered through NineGridView's static setter, using the private loader class below
        // rather than the picker's loader used on the select screen.
        NineGridView
                .setImageLoader(new GlideImageLoader());
    }

    @Override
    public void report(String id, int position) {
        // Remembers which post and row the comment is for, then opens the input dialog. A later
        // report overwrites both.
        this.id = id;
        this.position = position;
        inputMsgDialog();
    }

    @Override
    public void onTextSend(final String msg, boolean tanmuOpen) {
        // Posts the comment for the remembered post with type photo. A code of 0 adds it to the
        // list locally.
        OkHttpUtils.post().url(GlobalContanst.NEW_TEAM_PHOTO_ITEM_PINGLUN)
                .addHeader(GlobalContanst.COOKIE, GlobalContanst.getCookie(this))
                .addParams("type", "photo")
                .addParams("typeid", id)
                .addParams("content", msg)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("评论失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(response);
                        if (listMapByJson.size() > 0) {
                            Map<String, String> map = listMapByJson.get(0);
                            if ("0".equals(map.get("code"))) {
                                doPingLunSuccess(msg);
                            } else {
                                showToast(map.get("msg"));
                            }
                        }
                    }
                });

    }

    @Override
    public void onSoftKeyShow(int height) {
        int dp50 = getResources().getDimensionPixelOffset(R.dimen.dp_50);
        int dp48 = getResources().getDimensionPixelOffset(R.dimen.dp_48);
        int layoutHeight = constraintLayout.getHeight();
        // Aims to place the commented row just above the keyboard. The offset is the layout height
        // minus the keyboard height, 50dp and 48dp. For a 1800px layout, a 700px keyboard, 150px
        // and 144px, that gives 1800 - 850 - 144 = 806px.
        int offsetFromTop = layoutHeight - (height + dp50) - dp48;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs only on Lollipop or later. The row index is shifted by two before it goes to
            // the list.
            xListView.setSelectionFromTop(position + 2, offsetFromTop);
        }
    }

    private void doPingLunSuccess(String msg) {
        // Builds a comment entry from the stored nickname and the sent text. Either branch below
        // leaves it first in the row's guestbook list.
        Map<String, String> map = new HashMap<>();
        map.put("username", PreUtils.getString(this, "nickname", ""));
        map.put("content", msg);
        String guestbook = mDatas.get(position).get("guestbook");
        ArrayList<Map<String, String>> listMapByJson = JsonUtils.getListMapByJson(guestbook);
        if (listMapByJson.size() > 0) {
            listMapByJson.add(0, map);
        } else {
            listMapByJson.add(map);
        }
        // Writes the list back into the row as JSON, so notifyDataSetChanged shows the new comment
        // without a reload.
        String s = JsonUtils.list2Json(listMapByJson);
        mDatas.get(position).put("guestbook", s);
        adapter.notifyDataSetChanged();
    }

    private void inputMsgDialog() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mInputTextMsgDialog.getWindow().getAttributes();
        // Stretches the dialog to the display width and asks for the keyboard to show when it
        // opens.
        lp.width = display.getWidth(); //设置宽度
        mInputTextMsgDialog.getWindow().setAttributes(lp);
        mInputTextMsgDialog.setCancelable(true);
        mInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mInputTextMsgDialog.show();
    }

    private void initView() {
        constraintLayout = (ConstraintLayout) findViewById(R.id.parent);
        mBackIcon = (ImageButton) findViewById(R.id.back_icon);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mRightIcon = (ImageView) findViewById(R.id.right_icon);
        xListView = (XListView) findViewById(R.id.XListView);
        mLoadProgress = (ProgressBar) findViewById(R.id.load_progress);

        // The default empty-state text invites an upload, and initData replaces it for users who
        // fail the group check.
        mRightIcon.setImageResource(R.drawable.ic_new_team_video_upload);
        mNoData = (TextView) findViewById(R.id.no_data);
        mNoData.setVisibility(View.GONE);
        mNoData.setText("点击右上角，上传我的照片");
        mLoadProgress.setVisibility(View.VISIBLE);

        xListView.setXListViewListener(this);
        // Auto-load plus pull-to-load and pull-to-refresh drive onLoadMore and onRefresh below.
        xListView.setAutoLoadEnable(true);
        // 允许加载更多
        xListView.setPullLoadEnable(true);
        // 允许下拉
        xListView.setPullRefreshEnable(true);

        // Created once and reused for each report, with this activity receiving the sent text.
        mInputTextMsgDialog = new TCInputTextMsgDialog(this, R.style.InputDialog);
        mInputTextMsgDialog.setmOnTextSendListener(this);
    }

    @Override
    public void onRefresh() {
        getDataFromUrl(true);
    }

    @Override
    public void onLoadMore() {
        getDataFromUrl(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;

            case R.id.right_icon:
                // 上传照片
                Intent intent = new Intent(this, NewSelectPhotoActivity.class);
                // Request code 200 pairs with the result 200 that NewSelectPhotoActivity sets
                // after a successful save.
                startActivityForResult(intent, 200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out or a failed save, leaves the list as it is.
        if (requestCode == 200 && resultCode == 200)
            onRefresh();
    }

    /**
     * Loads grid images with Glide, showing the team default image while loading and on error, and
     * caching both source and resized images on disk.
     */
    private class GlideImageLoader implements NineGridView.ImageLoader {

        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            Glide.with(context).load(url).placeholder(R.mipmap.team_default).error(R.mipmap.team_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            // No cached bitmap is offered, so images come only through onDisplayImage.
            return null;
        }
    }

}
