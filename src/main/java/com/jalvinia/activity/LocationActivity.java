/*
 * Searches for places matching the typed text within one city and returns the chosen place's name,
 * latitude and longitude as an activity result. initData reads the city from the "city_name" extra
 * and falls back to a default. Each edit reaches afterTextChanged, which calls getLocationAddress
 * to send an HTTP place-search request. The JSON response is parsed with the inherited gson into
 * LocationBean, replaces mAddressEntities, and gets a new LocationAdapter. The search, the adapter
 * and the click listener all share mAddressEntities.
 */
package com.jalvinia.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.bean.LocationBean;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LocationActivity extends BaseActivity {

    @ViewInject(R.id.search_content)
    EditText searchContent;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.progress)
    ProgressBar mProgressBar;
    @ViewInject(R.id.back_icon)
    ImageView backIcon;

    /**
     * Current search results; cleared before each request, replaced on each response, and read by
     * position in both the adapter and the click listener.
     */
    List<LocationBean.AddressEntity> mAddressEntities = new ArrayList<>();

    /**
     * Used when no city extra is passed; initData overwrites it.
     */
    String cityName = "北京市";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location);
        ViewUtils.inject(LocationActivity.this);
    }

    @Override
    protected void initListener() {
        // processClick below holds the back_icon case.
        backIcon.setOnClickListener(this);
        searchContent.addTextChangedListener(watcher);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any failure here, such as an entry without a location, is printed and the screen
                // stays open.
                try {
                    LocationBean.AddressEntity addressEntity = mAddressEntities.get(position);
                    Intent it = new Intent();
                    it.putExtra("name", addressEntity.getName());
                    // Coordinates are sent as strings, so the caller must read them with
                    // getStringExtra.
                    it.putExtra("lat", String.valueOf(addressEntity.getLocation().getLat()));
                    it.putExtra("lng", String.valueOf(addressEntity.getLocation().getLng()));
                    setResult(RESULT_OK, it);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {

        // getStringExtra returns null when the extra is missing; the check below then restores the
        // default.
        cityName = getIntent().getStringExtra("city_name");

        if (StringUtil.isNull(cityName)) {
            cityName = "北京市";
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // This runs before the edit is applied, so it starts no search; afterTextChanged
            // searches with the edited text.
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Hides the list while typing; afterTextChanged shows it again for non-blank text.
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Blank or whitespace-only text sends no request; for example "  " trims to empty and
            // keeps the list hidden.
            if (editable.length() < 1 || TextUtils.isEmpty(editable.toString().trim())) {
                mListView.setVisibility(View.GONE);
                return;
            }
            // Every edit sends its own request, so typing "abc" sends three; whichever response
            // arrives last sets the list.
            getLocationAddress(editable.toString().trim(), cityName);
            mListView.setVisibility(View.VISIBLE);
        }
    };

    public void getLocationAddress(String query, String city) {
        mProgressBar.setVisibility(View.VISIBLE);
        // The list is only non-empty after onResponse, which also sets the adapter, so the cast
        // here never meets a missing adapter.
        if (mAddressEntities.size() > 0) {
            mAddressEntities.clear();
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        // Query and city are URL-encoded so that spaces and non-ASCII text survive in the query
        // string.
        OkHttpUtils
                .get()
                .url("http://api.map.baidu.com/place/v2/search?q=" + Uri.encode(query) + "&region=" + Uri.encode(city) + "&output=json&ak=YOUR_BAIDU_AK")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure only the spinner is hidden; the results cleared before the
                        // request stay empty.
                        e.printStackTrace();
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        mProgressBar.setVisibility(View.GONE);
                        LogUtil.e("百度位置：" + response);
                        try {
                            LocationBean locationBean = gson.fromJson(response, LocationBean.class);
                            // Missing results become an empty list, so getCount and the click
                            // listener never see null.
                            mAddressEntities = locationBean.getResults() != null ? locationBean.getResults() : new ArrayList<LocationBean.AddressEntity>();
                            mListView.setAdapter(new LocationAdapter());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    /**
     * Reads the activity's mAddressEntities field on every call, so it follows whichever list
     * object that field currently holds.
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAddressEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return mAddressEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LocationBean.AddressEntity addressEntity = mAddressEntities.get(i);
            ViewHolder viewHolder;
            // Only new rows inflate item_address; recycled rows reuse the holder kept in their
            // tag.
            if (view == null) {
                view = View.inflate(LocationActivity.this, R.layout.item_address, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.street = (TextView) view.findViewById(R.id.street);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.name.setText(addressEntity.getName());
            viewHolder.street.setText(addressEntity.getAddress());

            return view;
        }

        class ViewHolder {
            TextView name, street;
        }
    }
}
