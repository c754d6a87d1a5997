/*
 * Lets SimpleAdapter fill the mapped text views, then reads the row's map again to set what
 * SimpleAdapter cannot: the visibility of two icons and the avatar image. Views are recycled, so
 * every branch sets each view explicitly.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.jalvinia.R;
import com.jalvinia.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

/**
 * Member rows for handing over the manager role: the mapped texts (name), the avatar (faceurl)
 * and the manager badge for role "30"; no delete marks.
 */
public class TeamMakeOverAdapter extends SimpleAdapter {

    private Context mContext;
    /**
     * This is the same list handed to super, so position gives the map that SimpleAdapter just
     * bound.
     */
    private ArrayList<Map<String, String>> mData;

    public TeamMakeOverAdapter(Context context, ArrayList<Map<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, String> map = mData.get(position);
        view.findViewById(R.id.del_icon).setVisibility(View.GONE);
        // Any other role, or a missing key, hides the icon, so a recycled row never keeps an
        // earlier row's badge.
        view.findViewById(R.id.icon).setVisibility("30".equals(map.get("role")) ? View.VISIBLE : View.GONE);
        String faceurl = map.get("faceurl");
        if (!StringUtil.isNull(faceurl)) {
            Picasso.with(mContext).load(faceurl).placeholder(R.mipmap.video_default).into((ImageView) view.findViewById(R.id.avatar));
        } else {
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            // Cancelling matters for recycled rows. Otherwise a download started for an earlier
            // row could finish later and overwrite the placeholder.
            Picasso.with(mContext).cancelRequest(avatar);
            avatar.setImageResource(R.mipmap.video_default);
        }
        return view;
    }
}
