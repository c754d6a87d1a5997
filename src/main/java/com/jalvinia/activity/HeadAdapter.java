/*
 * Binds a RecyclerView of cover choices, each described by a string map with the keys isFirst,
 * isSelect and imageurl. Every item gets the same height, worked out once from the screen width. A
 * tap rewrites the isSelect flags so that only the tapped map holds "1", then rebinds everything.
 * Callers read the choice back through getSelectPostion or getSelectPosition. The maps belong to
 * the caller's list and are changed in place.
 */
package com.jalvinia.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalvinia.R;

import java.util.List;
import java.util.Map;

class HeadAdapter extends RecyclerView.Adapter<HeadHolder> {
    private final int itemHeight;
    private List<Map<String, String>> data;
    private Context mContext;
    private final int screenWidth;
    private final int dimen;
    private int selectPosition;

    public HeadAdapter(Context context, List<Map<String, String>> data) {
        mContext = context;
        this.data = data;
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        dimen = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_12);
        // two columns, 190:324 aspect ratio
        itemHeight = (screenWidth - dimen * 2) / 2 * 190 / 324;
    }

    @Override
    public HeadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_head_item, parent, false);
        HeadHolder holder = new HeadHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HeadHolder holder, int position) {
        Map<String, String> map = data.get(position);
        ViewGroup.LayoutParams layoutParams = holder.mParent.getLayoutParams();
        layoutParams.height = itemHeight;
        holder.mParent.setLayoutParams(layoutParams);

        // Both overlays are reset to GONE first because a recycled holder may still show them from
        // an isFirst item.
        holder.mNoHead.setVisibility(View.GONE);

        String isFirst = map.get("isFirst");
        String isSelect = map.get("isSelect");
        String imageurl = map.get("imageurl");

        holder.mFirst.setVisibility(View.GONE);

        // An isFirst item shows a plain shape with its overlays and loads no image.
        if ("1".equals(isFirst)) {
            holder.mNoHead.setVisibility(View.VISIBLE);
            holder.mFirst.setVisibility(View.VISIBLE);
            holder.mCover.setImageResource(R.drawable.shape_777777_round_bg);

        } else {
            Glide.with(mContext).load(imageurl).asBitmap().into(holder.mCover);
        }

        if ("1".equals(isSelect)) {
            holder.mSelect.setImageResource(R.drawable.upload_video_bg_img_unselect);
        } else {
            holder.mSelect.setImageResource(R.drawable.upload_video_bg_img_select);
        }

        // The listener keeps the position from bind time; each selection calls
        // notifyDataSetChanged, which rebinds every item and replaces the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });
    }

    public int getSelectPostion() {
        return selectPosition;
    }

    /**
     * selectPosition starts at 0, so before any tap this returns the first map, and it throws on
     * an empty list.
     */
    public Map<String, String> getSelectPosition() {
        return data.get(selectPosition);
    }

    private void clearAllSelect() {
        for (int i = 0; i < data.size(); i ++) {
            data.get(i).put("isSelect", "0");
        }

        notifyDataSetChanged();
    }

    /**
     * Every flag is set to "0" before the chosen one is marked, so exactly one map reads "1"
     * afterwards.
     */
    private void selectPosition(int positon) {
        selectPosition = positon;

        for (int i = 0; i < data.size(); i ++) {
            data.get(i).put("isSelect", "0");
        }

        data.get(positon).put("isSelect", "1");

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

}
