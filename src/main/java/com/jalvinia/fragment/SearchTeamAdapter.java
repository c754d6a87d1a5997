/*
 * Binds dance team search results, each a map of string fields, into RecyclerView rows inside a
 * FooterAdapter and opens a team page on tap. Each bind fills the name, province, publisher and an
 * activity/influence line, and loads the team image with Glide. It also sets a click listener that
 * picks one of two detail activities by the is_old field.
 */
package com.jalvinia.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvinia.R;
import com.jalvinia.activity.DanceTeamDetialActivity;
import com.jalvinia.activity.TeamDetailUserActivity;
import com.jalvinia.adapter.searchadapter.FooterAdapter;
import com.jalvinia.utils.GlobalContanst;

import java.util.ArrayList;
import java.util.Map;

class SearchTeamAdapter extends FooterAdapter {
    private Context context;
    /**
     * Held by reference to the caller's list; each map supplies fields such as name, province,
     * publisher, active, effect, img, id, is_old, uid and apply_active.
     */
    private ArrayList<Map<String, String>> data;

    public SearchTeamAdapter(Context context, ArrayList<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public boolean useFooter() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_search_team_item, parent, false);
        ViewHolderNomal viewHolderNomal = new ViewHolderNomal(view);
        return viewHolderNomal;
    }

    @Override
    public void onBindContentItemView(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> map = data.get(position);
        String publisher = map.get("publisher");
        ((ViewHolderNomal) holder).title.setText(map.get("name"));
        ((ViewHolderNomal) holder).city.setText(map.get("province"));
        ((ViewHolderNomal) holder).header.setText(publisher);
        String active = map.get("active");
        String effect = map.get("effect");
        // A null value is concatenated as the text null; for active 12 and effect 5 the line reads
        // the activity label, 12, two spaces, the influence label, then 5.
        String activityText = "活跃度" + active + "  影响力" + effect;
        ((ViewHolderNomal) holder).huoyueyingxiang.setText(activityText);
        // asBitmap loads a still image, centerCrop fills the view, and error shows video_default
        // when loading fails.
        Glide.with(context).load(map.get("img")).asBitmap().error(R.mipmap.video_default).centerCrop().into(((ViewHolderNomal) holder).head_photo);
        // Copied into final locals so the anonymous listener captures this row's values at bind
        // time.
        final String id = map.get("id");
        final String is_old = map.get("is_old");
        final String uid = map.get("uid");
        final String name = map.get("name");
        final String apply_active = map.get("apply_active");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0".equals is null-safe: is_old of 0 opens TeamDetailUserActivity with id and
                // apply_active, while 1, any other value or a missing key takes the else branch,
                // which passes uid instead of id.
                if ("0".equals(is_old)) {
                    TeamDetailUserActivity.goTeamDetailUserActivity(context, id, apply_active);
                } else {
                    Intent mIntent = new Intent(context, DanceTeamDetialActivity.class);
                    mIntent.setAction("ABC");
                    // Extras use the GlobalContanst keys, so DanceTeamDetialActivity receives the
                    // team's uid and name under those names.
                    mIntent.putExtra(GlobalContanst.BUNDLE_TEAM_ID, uid);
                    mIntent.putExtra(GlobalContanst.BUNDLE_TEAM_TITLE, name);
                    context.startActivity(mIntent);

                }
            }
        });
    }

    @Override
    public int getContentItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getContentItemType(int position) {
        // One view type for all content rows, all built from fragment_search_team_item.
        return 0;
    }

    private class ViewHolderNomal extends RecyclerView.ViewHolder {
        ImageView head_photo;
        TextView title, city, header, huoyueyingxiang;

        public ViewHolderNomal(View itemView) {
            super(itemView);
            head_photo = (ImageView) itemView.findViewById(R.id.head_photo);
            title = (TextView) itemView.findViewById(R.id.title);
            city = (TextView) itemView.findViewById(R.id.city);
            header = (TextView) itemView.findViewById(R.id.header);
            huoyueyingxiang = (TextView) itemView.findViewById(R.id.huoyueyingxiang);
        }
    }
}
