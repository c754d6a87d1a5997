/*
 * Shows a list of gold-list entries in a RecyclerView, one image per row, loaded by Picasso from
 * each entry's img with a placeholder until it arrives. onCreateViewHolder inflates the row and
 * builds an ItemViewHolder; onBindViewHolder passes the position to setDatas, which reads
 * listEntities and attaches the click handler. A listener set through setOnItemClickLitener
 * reaches only rows bound after the call, because the handler is attached during binding.
 */
package com.jalvinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvinia.R;
import com.jalvinia.activity.JalviNiaApplication;
import com.jalvinia.bean.HomeListBean;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoldVideoAdapter extends RecyclerView.Adapter<GoldVideoAdapter.ItemViewHolder> {
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }
    Context mContext;
    List<HomeListBean.DataEntity.GoldListEntity> listEntities;
    JalviNiaApplication application;
    BitmapUtils bitmapUtils;
    HomeListBean.DataEntity.GoldListEntity special;
    OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener=mOnItemClickLitener;
    }
    public GoldVideoAdapter(List<HomeListBean.DataEntity.GoldListEntity> musicEntityList, Context context) {
        listEntities =musicEntityList;
        this.mContext=context;
        application= JalviNiaApplication.getInstance();
        // With stable ids on, RecyclerView uses getItemId, which returns the position, so an
        // entry's id is its index in listEntities: index 3 has id 3.
        this.setHasStableIds(true);
        bitmapUtils=new BitmapUtils(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout params on the XML root are not resolved
        // against parent.
        View       view=View.inflate(parent.getContext(), R.layout.item_special_lv2,null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.setDatas(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        // The count reads the caller's list held by reference, so changes to it are seen on the
        // next layout pass.
        return listEntities.size();
    }
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView mNewImg;


        public ItemViewHolder(View itemView) {
            super(itemView);

            mNewImg=(ImageView) itemView.findViewById(R.id.special_heder_img);

        }

        public void setDatas(final int position) {
             // special is an adapter-wide field, so it holds whichever entry was bound last, not
             // this row's entry.
             special=   listEntities.get(position);
            Picasso.with(mContext).load(special.img).placeholder(R.mipmap.jingxuan1).into(mNewImg);
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured from the bind
                        // argument, so it reflects the row's current layout position.
                        int post = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, post);
                    }
                });
            }
        }
    }

}
