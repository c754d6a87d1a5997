/*
 * Backs a RecyclerView of special-topic header images, with one row for each entry in the list
 * given to the constructor. Each bind loads the entry's icon with Picasso and shows a placeholder
 * until it arrives. If a listener was set before binding, the bind also connects click and
 * long-click to it, passing the row's current layout position.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.SpecialListData;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpecialHeaderAdapter extends RecyclerView.Adapter<SpecialHeaderAdapter.ItemViewHolder> {

    ArrayList<SpecialListData.Special> specialList;
    Context mContext;

    JalviNiaApplication application;

    /**
     * Overwritten on every bind, so it holds only the last bound entry, not the entry behind any
     * given row.
     */
    SpecialListData.Special special;

    BitmapUtils bitmapUtils;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SpecialHeaderAdapter(ArrayList<SpecialListData.Special> list, Context context) {

        specialList = list;
        mContext = context;
        application = JalviNiaApplication.getInstance();
        // Ids are the positions from getItemId, so they mark row slots rather than entries.
        setHasStableIds(true);
        bitmapUtils = new BitmapUtils(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //实例化展示的view
        View v = View.inflate(viewGroup.getContext(), R.layout.item_special_lv2, null);
        // The row view is inflated with no parent, so the root size attributes in its layout file
        // are dropped and the layout manager's defaults apply.
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int i) {
        viewHolder.setDatas(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so the constructor must have been given a non-null list.
        return specialList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mNewImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNewImg = (ImageView) itemView.findViewById(R.id.special_heder_img);
        }

        public void setDatas(final int position) {
            special = specialList.get(position);
            // A recycled view shows the placeholder until this entry's icon arrives.
            Picasso.with(mContext).load(special.icon).placeholder(R.mipmap.jingxuan1).into(mNewImg);
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                    }
                });
                // Returning true uses up the long press, so the same gesture does not also trigger
                // the click listener.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(v, pos);
                        return true;
                    }
                });
            }
        }
    }

}
