/*
 * Shows a mixed list in which each MyActivityData is either a section title or an activity entry,
 * all built from one row layout. Type 0 shows the created-activities title and type 1 the
 * entered-activities title. Type 2 hides the title and shows the activity block with its name,
 * description and cover image. getView switches the visibility of the title and the block on each
 * bind, so a reused row takes the correct form. Any other type changes nothing, and the row keeps
 * what its recycled view last showed.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.ActivityData;
import com.welvetor.databean.MyActivityData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyActivityAdapter extends BaseAdapter {

    private LayoutInflater mInflator;
    private Context mContext;
    private ArrayList<MyActivityData> activityDatas;
    /**
     * The cover options use defalt_person_cover2 for loading, empty and failed images, with memory
     * and disk caching at RGB_565.
     */
    private DisplayImageOptions coverOptions;

    public MyActivityAdapter(Context context, ArrayList<MyActivityData> list) {
        mInflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored by reference, so later changes to it need changeData or
        // notifyDataSetChanged.
        activityDatas = list;
        mContext = context;
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return activityDatas.size();
    }

    @Override
    public MyActivityData getItem(int i) {
        return activityDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index is used as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = mInflator.inflate(R.layout.my_activity_item,
                    null);
            holder = new ViewHolder();
            holder.myactivity_title = (TextView) contentView.findViewById(R.id.myactivity_title);
            holder.myactivity_layout = (LinearLayout ) contentView.findViewById(R.id.myactivity_layout);
            holder.activity_hot_name = (TextView) contentView.findViewById(R.id.activity_hot_item_name);
            holder.activity_hot_item_des = (TextView) contentView.findViewById(R.id.activity_hot_item_des);
            holder.activity_hot_img = (ImageView) contentView.findViewById(R.id.activity_hot_item_img);
            // The holder keeps both the title view and the activity block, because any row may be
            // bound later as either kind.
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        MyActivityData data = activityDatas.get(i);
        // Each branch sets both visibilities because a recycled row may come from the other kind.
        if (data.type == 0) {
            holder.myactivity_title.setVisibility(View.VISIBLE);
            holder.myactivity_layout.setVisibility(View.GONE);
            holder.myactivity_title.setText(R.string.my_create_activity);
        } else if (data.type == 1) {
            holder.myactivity_title.setVisibility(View.VISIBLE);
            holder.myactivity_layout.setVisibility(View.GONE);
            holder.myactivity_title.setText(R.string.my_enter_activity);
        } else if (data.type == 2) {
            holder.myactivity_title.setVisibility(View.GONE);
            holder.myactivity_layout.setVisibility(View.VISIBLE);
            // A type-2 item must carry a non-null activityData, or reading its fields throws
            // NullPointerException.
            ActivityData ac = data.activityData;
            holder.activity_hot_name.setText(ac.activity_name);
            holder.activity_hot_item_des.setText(ac.activity_des);
            // The cover URL is the fixed host prefix joined with the activity's relative cover
            // path.
            ImageLoader.getInstance().displayImage(
                    "http://www.service.example" + ac.activity_cover_url,
                    holder.activity_hot_img, coverOptions);
        }
        return contentView;
    }

    /**
     * Only the reference changes; a null list would make getCount throw on the next layout.
     */
    public void changeData(ArrayList<MyActivityData> list) {
        activityDatas = list;
        notifyDataSetChanged();
    }

    /**
     * The fields cover both row forms, title and activity block, in the single shared layout.
     */
    static class ViewHolder {
        TextView activity_hot_name;
        TextView activity_hot_item_des;
        ImageView activity_hot_img;
        TextView myactivity_title;
        LinearLayout myactivity_layout;
    }
}
