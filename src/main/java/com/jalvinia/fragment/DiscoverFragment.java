/*
 * Shows a list of discovery entries fetched from the server, each with an icon, a name and an
 * unread-count badge, and sends taps to a web page, a message screen or login. initData sends the
 * request and, on a good reply, installs a ListAdapter and broadcasts the summed unread count. It
 * is rerun by local broadcasts, by tapping a type "10" entry, and every 20 seconds by the handler
 * loop that initListener starts. mDataEntityList is shared by the response callback and the click
 * listener, so a click's position indexes the list last assigned by a response. onDestroy
 * unregisters the receiver and posts the message that cancels the pending refresh.
 */
package com.jalvinia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.CommentReplyAct;
import com.jalvinia.activity.LoginActivity;
import com.jalvinia.activity.SystemMsgAct;
import com.jalvinia.activity.VgoodActivity;
import com.jalvinia.bean.DiscoBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.PreUtils;
import com.jalvinia.utils.StringUtil;
import com.jalvinia.weight.BasePromote;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

public class DiscoverFragment extends BaseFragment {
    @ViewInject(R.id.list_view)
    ListView mListView;
    View mView;
    private static final int MSG_UPDATE_IMAGE = 1;
    private static final int MSG_KEEP_SILENT = 2;
    /**
     * 20 * 1000 milliseconds, i.e. the 20-second gap between automatic reloads of the list.
     */
    private static final long MSG_DELAY = 20 * 1000;
    /**
     * Replaced by each parsed response, even one whose code is not 0, and read by position in the
     * click listener.
     */
    List<DiscoBean.DataEntity> mDataEntityList;
    LocalBroadcastManager updateMsgBroadcast;
    BroadcastReceiver updMsgReceiver;
    /**
     * Caches the three child views of one row so that recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView mIcon;
        TextView mTitle, mMsgnum;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver sits on the app-local bus, so it only hears broadcasts sent through
        // LocalBroadcastManager, not global ones like the count broadcasts in initData.
        updateMsgBroadcast = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalContanst.UPDATE_MY_PROFILE);
        intentFilter.addAction("UPDATE_DISCOVER");
        updMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both filtered actions trigger a full reload of the list from the server.
                if (GlobalContanst.UPDATE_MY_PROFILE.equals(action) || "UPDATE_DISCOVER".equals(action)) {
                    initData();
                }
            }
        };
        updateMsgBroadcast.registerReceiver(updMsgReceiver, intentFilter);
    }

    @Override
    public View initViews() {
        mView = View.inflate(mActivity, R.layout.fragment_discover, null);
        // Binds the @ViewInject fields, so mListView is null until this has run.
        ViewUtils.inject(this, mView);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        // The cookie header is "_uauth=" plus the saved token, then ";" and the saved device
        // string, each "" when nothing is stored.
        OkHttpUtils.get().url(GlobalContanst.DISCOVERY_LIST).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(mActivity, "_uauth", "") + ";" + PreUtils.getString(mActivity, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("DISCOVERY_LIST:" + response);
                try {
                    DiscoBean discoBean = gson.fromJson(response, DiscoBean.class);
                    mDataEntityList = discoBean.getData();
                    // A list is shown only for code 0 with at least one entry; otherwise the
                    // adapter is cleared and no badge broadcast is sent. Any exception while
                    // parsing is caught and printed, so the view keeps whatever it showed before.
                    if (discoBean.getCode() == 0 && mDataEntityList.size() > 0) {
                        mListView.setAdapter(new ListAdapter(mDataEntityList));
                        // Sums only positive counts: nums 3, 0, -1, 5 give 8, sent as the string
                        // "8" under the "num" extra.
                        int num = 0;
                        for (int i = 0; i < mDataEntityList.size(); i++) {
                            if (mDataEntityList.get(i).getNum() > 0) {
                                num += mDataEntityList.get(i).getNum();
                            }
                        }
                        // Both broadcasts go through the activity's global sendBroadcast, not the
                        // local manager, and a total of 0 sends MSG_POINT_HIDE instead of a count.
                        if (num > 0) {
                            Intent intent = new Intent(GlobalContanst.MSG_POINT);
                            intent.putExtra("num", num + "");
                            mActivity.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent(GlobalContanst.MSG_POINT_HIDE);
                            mActivity.sendBroadcast(intent);
                        }
                    } else {
                        mListView.setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                String keyword = mDataEntityList.get(position).getLink();
                // Type "10" entries open their link in a web view without any login check, store
                // the link under "distring", and reload the list.
                if (mDataEntityList.get(position).getType().equals("10")) {
                    String link=mDataEntityList.get(position).getLink();
                    BasePromote.goWebView(mActivity, link, GlobalContanst.LOGO_IMAGE, "99广场舞", true);
                    PreUtils.setString(mActivity,"distring",link);
                    initData();
                } else if (!StringUtil.isNull(PreUtils.getString(mActivity, "_uauth", ""))) {
                    if (keyword.indexOf("message_system") != -1) {
                        intent = new Intent(mActivity, SystemMsgAct.class);
                    } else if (keyword.indexOf("message_video_comment") != -1) {
                        intent = new Intent(mActivity, CommentReplyAct.class);
                    } else if (keyword.indexOf("message_video_praise") != -1) {
                        intent = new Intent(mActivity, VgoodActivity.class);
                    }
                    if (intent != null) {
                        intent.putExtra("name", mDataEntityList.get(position).getName());
                        mActivity.startActivity(intent);
                    }
                } else {
                    // Without a token, flags the application for login before opening
                    // LoginActivity.
                    application.loginTag = true;
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }

            }
        });
        // Starts the refresh loop, so the first automatic reload runs 20 seconds after the
        // listeners are set.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
    }

    // Reloads the list periodically; any other message stops the refresh cycle
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping any queued refresh before handling a message keeps at most one pending.
            // MSG_KEEP_SILENT therefore cancels the loop, and a manual MSG_UPDATE_IMAGE restarts
            // the 20-second count.
            if (handler.hasMessages(MSG_UPDATE_IMAGE)) {
                handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    initData();
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateMsgBroadcast != null) {
            updateMsgBroadcast.unregisterReceiver(updMsgReceiver);
        }
        // Posted with no delay, this runs before the queued refresh and removes it, which ends the
        // loop.
        handler.sendEmptyMessage(MSG_KEEP_SILENT);
    }

    /**
     * Adapter over the list passed in; item ids are simply positions.
     */
    class ListAdapter extends BaseAdapter {
        List<DiscoBean.DataEntity> dataEntities;

        public ListAdapter(List<DiscoBean.DataEntity> list) {
            dataEntities = list;
        }

        @Override
        public int getCount() {
            return dataEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return dataEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscoBean.DataEntity dataEntity = dataEntities.get(position);
            ViewHolder holder;
            // A holder is inflated and tagged only for a fresh row; recycled rows reuse the holder
            // in their tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_discover, null);
                holder = new ViewHolder();
                holder.mIcon= (ImageView) convertView.findViewById(R.id.icon);
                holder.mTitle= (TextView) convertView.findViewById(R.id.title);
                holder.mMsgnum= (TextView) convertView.findViewById(R.id.msg_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(dataEntity.getName());
            // The badge shows only for a positive count. Counts above 9, e.g. 15, use text size 10
            // to fit two or more digits, and 1 to 9 use 12.
            if (dataEntity.getNum() > 0) {
                holder.mMsgnum.setText(dataEntity.getNum()+"");
                holder.mMsgnum.setVisibility(View.VISIBLE);
                if (dataEntity.getNum() > 9) {
                    holder.mMsgnum.setTextSize(10);
                } else {
                    holder.mMsgnum.setTextSize(12);
                }
            } else {
                holder.mMsgnum.setVisibility(View.GONE);
            }
            // Glide loads the icon on every bind, so a recycled row gets the new entry's image.
            Glide.with(mActivity).load(dataEntity.getIcon()).into(holder.mIcon);
            return convertView;
        }
    }
}
