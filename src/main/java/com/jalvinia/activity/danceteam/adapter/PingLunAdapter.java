/*
 * Binds a list of comment maps to rows inflated from one layout, keeping a holder in each view's
 * tag so recycled rows skip findViewById. The padding mode chosen with setIsPadding applies only
 * when a row is first inflated.
 */
package com.jalvinia.activity.danceteam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.utils.UIUtils;

import java.util.List;
import java.util.Map;

/**
 * Comment rows of a photo post ("username：" + "content"): inline under an album row, or padded
 * as the whole list of the photo detail screen.
 */
public class PingLunAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> mDatas;
    /**
     * Defaults to false, which gives inline rows. It must be set before the list first asks for
     * views, because recycled rows never read it again.
     */
    private boolean isPadding;

    public PingLunAdapter(Context context, List<Map<String, String>> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setIsPadding(boolean isPadding) {
        this.isPadding = isPadding;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be built before the data arrives.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_comment_tem, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            if (isPadding) {
                // Example: at density 2, p is 30px, so the sides get 30px and top and bottom get
                // 15px from integer division.
                int p = UIUtils.dp2px(15);
                view.setPadding(p, p / 2, p, p / 2);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Map<String, String> comment = mDatas.get(position);
        // A missing username shows as "null：", because string concatenation prints null.
        viewHolder.name.setText(comment.get("username") + "：");
        viewHolder.content.setText(comment.get("content"));
        return view;
    }

    class ViewHolder {
        TextView name;
        TextView content;
    }
}
