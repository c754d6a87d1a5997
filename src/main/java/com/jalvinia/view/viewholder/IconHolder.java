/*
 * Shows the home page shortcut icons in a grid and sizes the ad container below them to the
 * screen. refreshUI stores the icon list in a field that both the Adapter and the click handler
 * read. It sets the adapter and the ad height on the first call only, and replaces the click
 * handler on every call. Each tap opens the icon's link, and taps on the first eight positions
 * also log their own analytics event.
 */
package com.jalvinia.view.viewholder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.bean.HomeListBean;
import com.jalvinia.utils.LogUtil;
import com.jalvinia.weight.BasePromote;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class IconHolder {

	Context mContext;
    GridView mGridView;
    /**
     * True once refreshUI has set the adapter and the ad height, so later calls skip that setup.
     */
    boolean isFirst;
    List<HomeListBean.DataEntity.IconListEntity> iconList;
    RelativeLayout baiduAdHome;
    View mView;
    
	public IconHolder(Context context, View view) {
		mContext=context;
		mGridView= (GridView) view.findViewById(R.id.gridView);
        baiduAdHome= (RelativeLayout) view.findViewById(R.id.baidu_ad_home);
        mView=view.findViewById(R.id.ad_view);
	}

	public void refreshUI(final List<HomeListBean.DataEntity.IconListEntity> iconList) {
        // The field is replaced before the check, so the adapter created on the first call reads
        // the latest list whenever the grid next asks it for items.
        this.iconList = iconList;
        if (!isFirst){
            LogUtil.e("VideoPageHolder-refreshUI-ICON");
            mGridView.setAdapter(new Adapter());
            isFirst=true;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int winW = dm.widthPixels;
            int winH = dm.heightPixels;
            // Using the shorter side keeps the height the same in portrait and landscape. For a
            // 1080 by 1920 screen the container gets 1080 * 3 / 20 = 162 pixels, and integer
            // division drops any fraction.
            int width = Math.min(winW, winH);
            int height = width * 3 / 20;
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            baiduAdHome.setLayoutParams(rllp);
        }

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	HomeListBean.DataEntity.IconListEntity iconListEntity = iconList.get(position);
            	BasePromote.checkOutIntent(mContext,iconListEntity.getLink(),"");
            	// Positions 0 to 7 each log their own event name. Taps beyond position 7 open the
            	// link without logging anything.
            	switch (position) {
                    case 0:
                        MobclickAgent.onEvent(mContext, "home_page_hot_icon");
                        break;
                    case 1:
                        MobclickAgent.onEvent(mContext, "home_page_teacher_icon");
                        break;
                    case 2:
                        MobclickAgent.onEvent(mContext, "home_page_project_icon");
                        break;
                    case 3:
                        MobclickAgent.onEvent(mContext, "home_page_new_icon");
                        break;
                    case 4:
                        MobclickAgent.onEvent(mContext, "home_page_dance_music_icon");
                        break;
                    case 5:
                        MobclickAgent.onEvent(mContext, "home_page_program_icon");
                        break;
                    case 6:
                        MobclickAgent.onEvent(mContext, "home_page_activity_icon");
                        break;
                    case 7:
                        MobclickAgent.onEvent(mContext, "home_page_classification_icon");
                        break;
                }
            }
        });
	}
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return iconList.size();
		}

		@Override
		public Object getItem(int position) {
			return iconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every position and convertView is ignored, so no
			// recycled view carries over another icon's image.
			View view=View.inflate(mContext,R.layout.icon_img,null);
			ImageView imageView= (ImageView) view.findViewById(R.id.icon);
            TextView textView= (TextView) view.findViewById(R.id.text);
            textView.setText(iconList.get(position).getName());
            String imgUrl = iconList.get(position).getImg();
            // URLs ending in ".gif" load as animated GIFs. Anything else, including a null URL,
            // loads without the crossfade animation.
            if (imgUrl != null && imgUrl.endsWith(".gif")) {
                Glide.with(mContext).load(imgUrl).asGif().into(imageView);
            }else{
                Glide.with(mContext).load(imgUrl).dontAnimate().into(imageView);
            }
           
			return view;
		}
		
	}

}
