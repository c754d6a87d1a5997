/*
 * Shows a paged list of like messages on the user's videos, fetched with OkHttp and a cookie built
 * from stored preferences. initView inflates and injects the views, initData wires the XListView
 * to this activity and asks for the first page, and each onLoadMore asks for the next one. Paging
 * rests on lastid, the id of the last entity received, which the response callback advances and
 * onLoadMore reads; "0" stands for both the start and the end of the list. A tap on a row opens
 * the liked video through BasePromote.
 */
package com.jalvinia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.VgoodBean;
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

/**
 * 视频点赞的消息
 *
 */

public class VgoodActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.list)
    XListView mXListView;
    /**
     * Grows by appends only; after updateData the adapter holds this same list object, so new rows
     * appear once the adapter is notified.
     */
    List<VgoodBean.VgoodEntity> mVgoodEntities = new ArrayList<>();
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView tTitle;
    @ViewInject(R.id.konglay)
    LinearLayout kongLay;
    @ViewInject(R.id.kongtxt)
    TextView kongTxt;

    SysmsgAdapter mAdapter;
    /**
     * Paging cursor sent as the lastid query value; set to the id of the last entity of each
     * non-empty page and reset to "0" when a page comes back empty.
     */
    String lastid = "0";
    /**
     * Stays true until the first onLoadMore, so the empty-state layout is shown only for an empty
     * response that arrives before any load-more.
     */
    boolean isFirst = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_msg);
        // Fills every @ViewInject field; if this does not run first, they stay null and the later
        // setup calls would throw.
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of mVgoodEntities, so position 1 reads index 0.
                VgoodBean.VgoodEntity vgoodEntity = mVgoodEntities.get(position - 1);
                BasePromote.toPlayVideo(VgoodActivity.this, vgoodEntity.getVideo().getId());
            }
        });
    }
    @Override
    protected void initData() {
        tTitle.setText(getIntent().getStringExtra("name"));
        // Pull-down refresh is off and onRefresh is empty, so new rows arrive only through
        // load-more.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(true);
        mXListView.setAutoLoadEnable(true);
        mXListView.setXListViewListener(this);
        backIcon.setOnClickListener(this);
        mAdapter = new SysmsgAdapter();
        mXListView.setAdapter(mAdapter);
        getdataServer();

        NetWorkUtil.setMsgread(GlobalContanst.READ_VIDEO_GOOD, this);
    }

    @Override
    protected void processClick(View v) throws JSONException {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // 刷新不做数据处理
    }

    public void getdataServer() {
        // Example: after a page whose last entity has id "57", the next request asks for
        // VIDEO_GOOD?lastid=57.
        String url = GlobalContanst.VIDEO_GOOD + "?lastid=" + lastid;
        // The Cookie header joins the stored _uauth value and the stored device string with a
        // semicolon; a missing preference becomes an empty string.
        OkHttpUtils.get().url(url).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this,"_uauth","") + ";" + PreUtils.getString(this,"device","")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                mXListView.stopLoadMore();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("VIDEO_GOOD:" + response);
                mXListView.stopLoadMore();
                mProgressBar.setVisibility(View.GONE);
                try {
                    VgoodBean bean = gson.fromJson(response, VgoodBean.class);
                    // A nonzero code is ignored without any message, and the list and cursor stay
                    // as they were.
                    if (bean.getCode() == 0) {
                        List<VgoodBean.VgoodEntity> entityList = bean.getData();
                        if (entityList.size() > 0) {
                            mVgoodEntities.addAll(entityList);
                            mAdapter.updateData(mVgoodEntities);
                            // The last entity of this page becomes the cursor for the following
                            // request.
                            lastid = entityList.get(entityList.size() - 1).getId();
                        } else {
                            StringUtil.showToast(VgoodActivity.this, "没有更多了");
                            // Resetting to "0" makes onLoadMore stop without sending a request
                            // from then on.
                            lastid = "0";
                            if(isFirst){
                                kongLay.setVisibility(View.VISIBLE);
                                mXListView.setVisibility(View.GONE);
                                kongTxt.setText("暂时没有收到赞，多发布精彩舞蹈视频，会收获到舞友们的赞哦～");
                            }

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
        isFirst = false;
        // "0" means either that nothing has arrived yet or that the last page was empty; in both
        // cases no request is sent, which also keeps a load-more fired before the first response
        // from asking twice.
        if (!lastid.equals("0")) {
            getdataServer();
        } else {
            mXListView.stopLoadMore();
        }
    }

    class SysmsgAdapter extends BaseAdapter {
        List<VgoodBean.VgoodEntity> mVgoodEntities;

        /**
         * Stores the reference it is given rather than a copy, then redraws every row.
         */
        public void updateData(List<VgoodBean.VgoodEntity> mVgoodEntities) {
            this.mVgoodEntities = mVgoodEntities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows until the first updateData call.
            return null != mVgoodEntities ? mVgoodEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null == mVgoodEntities || mVgoodEntities.size() <= position ? null : mVgoodEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the entity's member and video objects for the name, avatar and video title.
            VgoodBean.VgoodEntity vgoodEntity = mVgoodEntities.get(position);
            ViewHolder holder;
            // Rows are recycled: a new view is inflated, and its child views are cached in a
            // ViewHolder tag, only when no convertView comes in.
            if (convertView == null) {
                convertView = View.inflate(VgoodActivity.this, R.layout.item_vgood, null);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.sys_avatar);
                holder.mTime = (TextView) convertView.findViewById(R.id.sys_time);
                holder.mName = (TextView) convertView.findViewById(R.id.sys_name);
                holder.mTitle = (TextView) convertView.findViewById(R.id.vgood);
                holder.mContent = (TextView) convertView.findViewById(R.id.vgood_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTime.setText(vgoodEntity.getCreate_time());
            holder.mName.setText(vgoodEntity.getMember().getName());
            holder.mTitle.setText(vgoodEntity.getSubject());
            holder.mContent.setText(vgoodEntity.getVideo().getTitle());
            // Glide loads the member image as a bitmap into this row's avatar view.
            Glide.with(VgoodActivity.this).load(vgoodEntity.getMember().getImg()).asBitmap().into(holder.mAvatar);
            return convertView;
        }
    }
    class ViewHolder {
        ImageView mAvatar;
        TextView mTime;
        TextView mName;
        TextView mTitle;
        TextView mContent;
    }
}
