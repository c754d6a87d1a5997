/*
 * Lists system messages in an XListView that pages backwards by sending the id of the last
 * received message as lastid, starting from "0". getdataServer appends each non-empty page and
 * stores its last id. An empty page shows a toast, shows the empty view if no scroll load has been
 * attempted yet, and resets lastid to "0", after which onLoadMore stops requesting. Tapping a
 * message opens a video for type "11" or otherwise follows its app link. Long-pressing an
 * image-only message opens a share panel. initData also marks system messages as read through
 * NetWorkUtil.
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
import com.jalvinia.bean.SysmsgBean;
import com.jalvinia.utils.CustomShareListener;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SystemMsgAct extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.list)
    XListView mXListView;
    @ViewInject(R.id.toolbar_title)
    TextView tTitle;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.load_progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.konglay)
    LinearLayout kongLay;
    @ViewInject(R.id.kongtxt)
    TextView kongTxt;
    SysmsgAdapter mAdapter;
    /**
     * Backing list shared by reference with the adapter. It is only ever appended to.
     */
    List<SysmsgBean.MsgEntity> mMsgEntities = new ArrayList<>();
    /**
     * Paging cursor. "0" both before the first request and after an empty page, and onLoadMore
     * treats "0" as the end.
     */
    String lastid = "0";
    /**
     * Stays true until the first onLoadMore. Only while it is true does an empty page replace the
     * list with the empty view.
     */
    boolean isFirst = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_msg);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view at position 0
                SysmsgBean.MsgEntity msgEntity = mMsgEntities.get(position - 1);
                // Type "11" plays a video using the message's own id. Any other type follows
                // content.link_app, or shows a toast if that is empty.
                if (msgEntity.getType().equals("11")) {
                    BasePromote.toPlayVideo(SystemMsgAct.this, msgEntity.getId());
                } else {
                    if (!StringUtil.isNull(msgEntity.getContent().getLink_app())) {
                        BasePromote.checkOutIntent(SystemMsgAct.this, msgEntity.getContent().getLink_app(), "");
                    } else {
                        StringUtil.showToast(SystemMsgAct.this, "link_app is null");
                    }
                }
            }
        });
        mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SysmsgBean.MsgEntity msgEntity = mMsgEntities.get(position - 1);
                // Sharing is offered only when both links are empty and an image URL is present.
                // The image URL is wrapped in a UMImage and shared through the one target in the
                // display list.
                if (StringUtil.isNull(msgEntity.getContent().getLink_app()) &&StringUtil.isNull(msgEntity.getContent().getLink_web())
                        && !StringUtil.isNull(msgEntity.getContent().getImage())) {
                    CustomShareListener mShareListener = new CustomShareListener(SystemMsgAct.this);
                    UMImage umImage = new UMImage(SystemMsgAct.this, msgEntity.getContent().getImage());
                    new ShareAction(SystemMsgAct.this)
                            .withMedia(umImage)
                            .setDisplayList(SHARE_MEDIA.WEIXIN)
                            .setCallback(mShareListener)
                            .open();
                }
                // Returning false leaves the long press unconsumed, so the list may still handle
                // the release as a normal tap.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        tTitle.setText(getIntent().getStringExtra("name"));
        // Only forward paging is enabled, which is why onRefresh can stay empty.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(true);
        mXListView.setAutoLoadEnable(true);
        mXListView.setXListViewListener(this);

        mAdapter = new SysmsgAdapter();
        mXListView.setAdapter(mAdapter);
        getdataServer();
        // Marks system messages read at startup, independent of whether the list loads.
        NetWorkUtil.setMsgread(GlobalContanst.READ_SYSMSG, this);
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

    }

    /**
     * Requests messages older than lastid, using the cookie header built from the stored _uauth
     * and device preferences. Both callbacks call stopLoadMore, so the footer is reset whatever
     * the outcome.
     */
    public void getdataServer() {
        OkHttpUtils
                .get()
                .url(GlobalContanst.SYSTEAM_MSGLIST + "?lastid=" + lastid)
                .addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "")+";"+PreUtils.getString(this, "device", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        mXListView.stopLoadMore();
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("SYSTEAM_MSGLIST:" + response);
                        mXListView.stopLoadMore();
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            SysmsgBean bean = gson.fromJson(response, SysmsgBean.class);
                            // A non-zero code is ignored without a message.
                            if (bean.getCode() == 0) {
                                List<SysmsgBean.MsgEntity> entityList = bean.getData();
                                if (entityList.size() > 0) {
                                    mMsgEntities.addAll(entityList);
                                    mAdapter.updateData(mMsgEntities);
                                    // Example: a page whose last entry has id "57" sets lastid to
                                    // "57", so the next load sends lastid=57.
                                    lastid = entityList.get(entityList.size() - 1).getId();
                                } else {
                                    StringUtil.showToast(SystemMsgAct.this, "没有更多了");
                                    // Only a first-load empty page hides the list. Later empty
                                    // pages just toast and end paging.
                                    if (isFirst) {
                                        kongLay.setVisibility(View.VISIBLE);
                                        mXListView.setVisibility(View.GONE);
                                        kongTxt.setText("暂时还没有系统消息哦~");
                                    }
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
        isFirst = false;
        // Once lastid is back at "0", no further request is made and the footer is simply stopped.
        if (!lastid.equals("0")) {
            getdataServer();
        } else {
            mXListView.stopLoadMore();
        }
    }

    /**
     * Binds the activity's message list. getItem returns null for an out-of-range position instead
     * of throwing.
     */
    class SysmsgAdapter extends BaseAdapter {
        List<SysmsgBean.MsgEntity> mMsgEntities;

        public void updateData(List<SysmsgBean.MsgEntity> list) {
            mMsgEntities = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMsgEntities != null ? mMsgEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mMsgEntities != null && mMsgEntities.size() > position) ? mMsgEntities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SysmsgBean.MsgEntity msgEntity = mMsgEntities.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(SystemMsgAct.this, R.layout.item_sysmgs, null);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.sys_avatar);
                holder.mImg = (ImageView) convertView.findViewById(R.id.sys_img);
                holder.mTime = (TextView) convertView.findViewById(R.id.sys_time);
                holder.mTitle = (TextView) convertView.findViewById(R.id.sys_title);
                holder.mName = (TextView) convertView.findViewById(R.id.sys_name);
                holder.mContent = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(msgEntity.getSubject());
            // Type "11" shows the content title as text. Other types show the content image when
            // one exists and hide it otherwise.
            if (msgEntity.getType().equals("11")) {
                holder.mImg.setVisibility(View.GONE);
                holder.mContent.setVisibility(View.VISIBLE);
                holder.mContent.setText(msgEntity.getContent().getTitle());
            } else {
                holder.mContent.setVisibility(View.GONE);
                if (!StringUtil.isNull(msgEntity.getContent().getImage())) {
                    holder.mImg.setVisibility(View.VISIBLE);
                    Glide.with(SystemMsgAct.this).load(msgEntity.getContent().getImage()).into(holder.mImg);
                } else {
                    holder.mImg.setVisibility(View.GONE);
                }
            }

            // The sender's avatar and name come from the message's member object on every bind.
            Glide.with(SystemMsgAct.this).load(msgEntity.getMember().getImg()).asBitmap().into(holder.mAvatar);
            holder.mName.setText(msgEntity.getMember().getName());
            holder.mTime.setText(msgEntity.getCreate_time());
            return convertView;
        }
    }

    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView mImg, mAvatar;
        TextView mTime, mTitle, mName, mContent;
    }
}
