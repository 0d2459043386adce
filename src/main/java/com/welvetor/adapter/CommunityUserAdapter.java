/*
 * Renders CommunityUser entries as rows with an avatar, a name, a city with a sex icon to its
 * left, and a relative entry time. The constructor prepares the two sex drawables with fixed
 * bounds, plus the avatar image options. getView reuses rows through a ViewHolder tag, picks the
 * icon, loads the avatar, and formats the entry time through Common, falling back to the raw
 * string if parsing fails. changeData replaces the list and triggers a redraw.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.CommunityUser;
import com.welvetor.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;

public class CommunityUserAdapter extends BaseAdapter {
    Context mContext;
    private ArrayList<CommunityUser> dataLinkedList;
    private Drawable man_drawable;
    private Drawable woman_drawable;
    private DisplayImageOptions headOptions;

    public CommunityUserAdapter(Context context, ArrayList<CommunityUser> mListItems) {
        mContext = context;
        dataLinkedList = mListItems;
        // setCompoundDrawables draws with the bounds a drawable already has, so each icon gets
        // bounds equal to its minimum size; without them it would draw at zero size.
        man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
        man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(),
                man_drawable.getMinimumHeight());
        woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
        woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(),
                woman_drawable.getMinimumHeight());
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return dataLinkedList.size();
    }

    @Override
    public CommunityUser getItem(int position) {
        return dataLinkedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_user_item, null);
            holder = new ViewHolder();
            holder.user_head_icon_img = (RoundedImageView) convertView.findViewById(R.id.user_head_icon_img);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.user_come_city = (TextView) convertView.findViewById(R.id.user_come_city);
            holder.send_time = (TextView) convertView.findViewById(R.id.send_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommunityUser user = dataLinkedList.get(position);
        // A null sex or "male" gets the man icon; any other value gets the woman icon.
        if (user.user_sex == null || user.user_sex.equals("male")) {
            holder.user_come_city.setCompoundDrawables(man_drawable, null, null, null);
        } else {
            holder.user_come_city.setCompoundDrawables(woman_drawable, null, null,
                    null);
        }
        holder.user_name.setText(user.user_name);
        // The tag is rewritten on every bind, so a recycled avatar view always carries the user it
        // currently shows.
        holder.user_head_icon_img.setTag(user);
        holder.user_come_city.setText(user.user_fight_city);

        ImageLoader.getInstance().displayImage(
                "http://www.service.example" + user.user_head_icon,
                holder.user_head_icon_img, headOptions);


        // The entry time is parsed with the pattern yyyy-MM-dd HH:mm:ss into a long and then
        // formatted by Common.getBYHTime. A value that does not match the pattern raises
        // ParseException, and the raw text is shown instead.
        try {
            long when = Common.stringToLong(user.user_enter_time, "yyyy-MM-dd HH:mm:ss");
            holder.send_time.setText(Common.getBYHTime(mContext, when));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.send_time.setText(user.user_enter_time);
        }
        return convertView;
    }

    static class ViewHolder {
        RoundedImageView user_head_icon_img;
        TextView user_name;
        TextView user_come_city;
        TextView send_time;
    }



    public void changeData(ArrayList<CommunityUser> mList) {
        this.dataLinkedList = mList;
        notifyDataSetChanged();
    }
}
