/*
 * Binds one photo post from a feed into a row: the publisher's avatar, name and send time, plus a
 * grid of the post's image thumbnails. The constructor finds the views once and installs the
 * grid's click listener. refreshUI then runs on each bind and replaces feedEntitys and
 * mImageEntities, which the listener and the inner adapter read only when they need them. Tapping
 * a thumbnail opens PhotoViewActivity at that index, and the overlay label on the third cell opens
 * NewTeamPhotoDetailActivity when the post has a usable photo id.
 */
package com.jalvinia.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.PhotoViewActivity;
import com.jalvinia.activity.danceteam.NewTeamPhotoDetailActivity;
import com.jalvinia.bean.FeedEntity;

import java.util.List;

public class PhotoHolder {

    Context mContext;

    /**
     * Set by refreshUI and read by the grid listener only at click time, so a recycled holder
     * always opens the entity from its latest bind.
     */
    FeedEntity feedEntitys;

    GridView mGridView;
    String teamId;
    String teamName;
    TextView name;
    TextView time;
    ImageView avatar;
    List<FeedEntity.Message2Entity.DataEntityX.ImageEntity> mImageEntities;

    public PhotoHolder(Context mContext, View view) {
        this.mContext = mContext;
        mGridView = (GridView) view.findViewById(R.id.gridView);
        name = (TextView) view.findViewById(R.id.name);
        time = (TextView) view.findViewById(R.id.time);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        // The listener is installed once per holder. position is the tapped grid cell and indexes
        // the same image list the adapter shows.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent acction = new Intent(mContext, PhotoViewActivity.class);
                acction.putExtra("position", position);
                acction.setAction("PHOTOHOLDER");
                // The whole FeedEntity goes into the intent, so it must be Serializable or
                // Parcelable for this putExtra overload to apply.
                acction.putExtra("feedEntitys", feedEntitys);
                mContext.startActivity(acction);

            }
        });
    }

    public void refreshUI(FeedEntity feedEntity, String Id, String teamName) {
        this.teamId = Id;
        this.teamName = teamName;
        this.feedEntitys = feedEntity;
        Glide.with(mContext).load(feedEntity.getMessage2().getData().getAvatar_l()).asBitmap().into(avatar);
        name.setText(feedEntity.getMessage2().getData().getPublisher());
        time.setText(feedEntity.getSend_time());
        // The list must be assigned before setAdapter below, because getCount and getView read the
        // mImageEntities field rather than a copy of it. A null list gives an empty grid.
        mImageEntities = feedEntity.getMessage2().getData().getImg();
        Adapter adapter = new Adapter();
        mGridView.setAdapter(adapter);

    }

    class Adapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mImageEntities != null ? mImageEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mImageEntities != null && mImageEntities.size() > position ? mImageEntities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // getView is only called for positions below getCount, so the list is non-null here
            // and the index is in range.
            FeedEntity.Message2Entity.DataEntityX.ImageEntity img = mImageEntities.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_img, null);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.more = (TextView) convertView.findViewById(R.id.more);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The label shows only on the third cell (index 2) and only when the post has four or
            // more images. With 5 images it appears on cell 2; with 3 images it appears nowhere.
            // Every other cell hides it, which also clears it from recycled views.
            if (mImageEntities.size() > 3 && position == 2) {
                viewHolder.more.setVisibility(View.VISIBLE);
            } else {
                viewHolder.more.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(img.getT_img()).placeholder(R.mipmap.team_default).dontAnimate().dontTransform().into(viewHolder.img);
            FeedEntity.Message2Entity.DataEntityX data = feedEntitys.getMessage2().getData();
            // The photo id belongs to the post, not the image, so the label leads to the same
            // destination whichever cell carries it.
            final String photo_id = data.getPhoto_id();
            viewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id or "0" makes the tap do nothing.
                    if (!TextUtils.isEmpty(photo_id) && !"0".equals(photo_id)) {
                        Intent action = new Intent(mContext, NewTeamPhotoDetailActivity.class);
                        action.putExtra("id", photo_id);
                        mContext.startActivity(action);
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView more;
        }
    }
}
