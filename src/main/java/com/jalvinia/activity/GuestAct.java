/*
 * Lists the visitors of one team. initData reads the team id from the launching intent's teamId
 * extra, attaches one GuestAdapter to the list, and then fetches the visitors with OkHttp. Each
 * successful parse hands the new list to the adapter through updateData, which refreshes the rows.
 * The request carries the cookie header built from the stored _uauth and device values.
 */
package com.jalvinia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.jalvinia.R;
import com.jalvinia.bean.GuestBean;
import com.jalvinia.utils.GlobalContanst;
import com.jalvinia.utils.PreUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GuestAct extends BaseActivity {
    @ViewInject(R.id.back_icon)
    ImageView backIcon;
    @ViewInject(R.id.toolbar_title)
    TextView mTitle;
    @ViewInject(R.id.listview)
    ListView mXListView;
    GuestAdapter mAdapter;
    /**
     * Last parsed reply; only its data list is used.
     */
    GuestBean mGuestBean;
    List<GuestBean.GuestEntity> mGuestEntities = new ArrayList<>();
    String teamId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guest);
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        mTitle.setText("访客");
    }

    @Override
    protected void initData() {
        teamId = getIntent().getStringExtra("teamId");
        // The adapter is attached before the request, so the list starts empty (getCount gives 0
        // while no list has been set) and fills in place when the reply arrives.
        mAdapter = new GuestAdapter();
        mXListView.setAdapter(mAdapter);

        getGuestData();
    }

    public void getGuestData() {
        // Requests pgoffset 200 with no pgstart, and no later pages are fetched. A missing teamId
        // extra leaves teamId null, which string concatenation writes as the text null.
        OkHttpUtils.get().url(GlobalContanst.TEAM_GUEST + "?pgoffset=200&team_id=" + teamId).addHeader(GlobalContanst.COOKIE, "_uauth=" + PreUtils.getString(this, "_uauth", "") + ";" + PreUtils.getString(this, "device", "")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // A body that is not JSON leaves the list as it is; a null data field empties it.
                try {
                    mGuestBean = gson.fromJson(response, GuestBean.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                mGuestEntities = mGuestBean.getData();
                mAdapter.updateData(mGuestEntities);
            }
        });
    }

    @Override
    protected void processClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;

        }
    }

    class GuestAdapter extends BaseAdapter {

        /**
         * A separate reference from the activity field of the same name, set only through
         * updateData.
         */
        List<GuestBean.GuestEntity> mGuestEntities;


        public void updateData(List<GuestBean.GuestEntity> guestEntities) {
            this.mGuestEntities = guestEntities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGuestEntities != null ? mGuestEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mGuestEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are only requested while getCount is above 0, so the list is non-null here.
            GuestBean.GuestEntity entity = mGuestEntities.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(GuestAct.this, R.layout.item_guest, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
                viewHolder.name = ((TextView) convertView.findViewById(R.id.name));
                viewHolder.time = ((TextView) convertView.findViewById(R.id.addtime));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.time.setText(entity.getAddtime());
            viewHolder.name.setText(entity.getPublisher());
            // Loads the avatar_l URL as a bitmap, showing team_default until it arrives;
            // Glide.with(GuestAct.this) ties the load to this activity's lifecycle.
            Glide.with(GuestAct.this)
                    .load(entity.getAvatar_l())
                    .asBitmap()
                    .placeholder(R.mipmap.team_default)
                    .into(viewHolder.avatar);
            return convertView;
        }
    }


    /**
     * Declared on the activity rather than inside GuestAdapter; holds the three row views and is
     * stored as the row's tag.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
    }
}
