/*
 * Shows a home page section as a horizontal RecyclerView of entries. Tapping an entry opens its
 * link and logs an analytics event. The constructor finds the list and title views, and refreshUI
 * rebuilds the layout manager and adapter only when a different list object is passed in.
 */
package com.jalvinia.view.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinia.R;
import com.jalvinia.adapter.GoldVideoAdapter;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.weight.BasePromote;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GoldHolder {
    Context mContext;
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    TextView mTextView;
    ImageView mImageView;
    GoldVideoAdapter mGoldVideoAdapter;
    boolean isFirst;
    List<HomeListBean.DataEntity.GoldListEntity> listEntities;
    public GoldHolder(Context context,View view) {
        mContext=context;
        mRecyclerView= (RecyclerView) view.findViewById(R.id.recycler);
        mTextView= (TextView) view.findViewById(R.id.title);
    }
    /**
     * Sets up the horizontal list when the list differs from the one shown (a recycled row).
     */
    public void refreshUI(List<HomeListBean.DataEntity.GoldListEntity> recommendListEntity) {
        // The test compares references, not contents. An equal but new list object still triggers
        // a rebuild, while passing the same list object skips the work.
        if (listEntities != recommendListEntity){
            listEntities=recommendListEntity;
            mLayoutManager=new LinearLayoutManager(mContext);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mGoldVideoAdapter = new GoldVideoAdapter(listEntities, mContext);
            mRecyclerView.setAdapter(mGoldVideoAdapter);
            isFirst=true;

            mGoldVideoAdapter.setOnItemClickLitener(new GoldVideoAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Clicks index into the list the adapter shows.
                    HomeListBean.DataEntity.GoldListEntity goldListEntity = listEntities.get(position);
                    // The link opens with an empty image argument, and then the tap is counted
                    // under "home_page_programa".
                    BasePromote.checkOutIntent(mContext,goldListEntity.getLink(),"");
                    MobclickAgent.onEvent(mContext, "home_page_programa");
                }
            });
        }

    }
}
