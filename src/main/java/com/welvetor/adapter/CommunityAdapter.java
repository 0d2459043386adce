/*
 * Backs the community tab: one banner row above the section and community rows. Row 0 is a single
 * cached top view that shows one community's cover and name. The banner timer goes through the
 * handler passed in: the constructor and changeData post MSG_CHANGE_PHOTO after PHOTO_CHANGE_TIME.
 * changeNext moves the index on and posts again, so the cycle keeps going for as long as each
 * message leads to a changeNext call. The bean list is held by reference, not copied.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.databean.BeanCommunityData;
import com.welvetor.databean.CommunityData;
import com.welvetor.fragment.CommunityFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Community tab list. Row 0 is a banner showing one community's cover at a time, moved on by
 * MSG_CHANGE_PHOTO every PHOTO_CHANGE_TIME; row n is bean n - 1, a section header or a community.
 */
public class CommunityAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The caller's own list; edits to it show on the next notifyDataSetChanged.
     */
    private ArrayList<BeanCommunityData> dataLinkedList;
    private Handler mHandler;
    /**
     * Only grows; showPhoto takes it modulo the number of communities, so it never has to wrap.
     */
    private int photoIndex;

    /**
     * Built on first demand and then returned for every row 0, whatever convertView the list
     * offers.
     */
    private View mTopView;
    private ImageView coverImageView;
    private TextView coverNameView;
    private DisplayImageOptions coverOptions;

    /**
     * The handler must be ready before this constructor runs, because the first delayed message is
     * posted here.
     */
    public CommunityAdapter(Context context, ArrayList<BeanCommunityData> mListItems, Handler handler) {
        mContext = context;
        dataLinkedList = mListItems;
        mHandler = handler;
        coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        changePhotoLater();
    }

    @Override
    public int getCount() {
        // One extra for the banner, so an empty list still yields one row.
        return dataLinkedList.size() + 1;
    }

    @Override
    public BeanCommunityData getItem(int position) {
        // Row 0 has no bean and returns null; row n returns bean n - 1.
        return position == 0 ? null : dataLinkedList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The banner is type 1 and every other row type 0, so the list never offers a banner view
        // for recycling as a bean row.
        return position > 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            if (mTopView == null) {
                mTopView = LayoutInflater.from(mContext).inflate(R.layout.community_top_layout, null);
                coverImageView = (ImageView) mTopView.findViewById(R.id.community_cover_img);
                coverNameView = (TextView) mTopView.findViewById(R.id.community_name);
                // The first photo is shown when the banner view exists; calls before that return
                // early in showPhoto.
                showPhoto();
            }
            return mTopView;
        }
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.community_item, null);
            holder = new ViewHolder();
            holder.community_type_layout = view.findViewById(R.id.community_type_layout);
            holder.community_type_name = (TextView) view.findViewById(R.id.community_type_name);
            holder.community_content_layout = view.findViewById(R.id.community_content_layout);
            holder.community_item_img = (ImageView) view.findViewById(R.id.community_item_img);
            holder.community_item_name = (TextView) view.findViewById(R.id.community_item_name);
            holder.community_item_des = (TextView) view.findViewById(R.id.community_item_des);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Minus one skips the banner; position 1 reads the first bean.
        BeanCommunityData bean = dataLinkedList.get(position - 1);
        // A recycled view may have shown the other kind of row, so both layouts get their
        // visibility set each time.
        if (bean.type == BeanCommunityData.COMMUNITY_TYPE_DATA) {
            holder.community_type_layout.setVisibility(View.GONE);
            holder.community_content_layout.setVisibility(View.VISIBLE);
            holder.community_item_name.setText(bean.communityData.community_name);
            holder.community_item_des.setText(bean.communityData.community_des);
            ImageLoader.getInstance().displayImage("http://www.service.example" + bean.communityData.community_cover_url,
                    holder.community_item_img, coverOptions);
        } else {
            holder.community_type_layout.setVisibility(View.VISIBLE);
            holder.community_content_layout.setVisibility(View.GONE);
            // Any header type other than recommend or good shows the newest title.
            if (bean.type == BeanCommunityData.COMMUNITY_TYPE_RECOMMEND)
                holder.community_type_name.setText(R.string.community_recommend);
            else if (bean.type == BeanCommunityData.COMMUNITY_TYPE_GOOD)
                holder.community_type_name.setText(R.string.community_good);
            else
                holder.community_type_name.setText(R.string.community_newest);
        }
        return view;
    }

    /**
     * Shows the cover of the community at photoIndex among the community rows.
     */
    private void showPhoto() {
        // Collected anew on each call, so the banner follows the current list; headers are
        // skipped.
        ArrayList<CommunityData> communities = new ArrayList<CommunityData>();
        for (BeanCommunityData bean : dataLinkedList) {
            if (bean.type == BeanCommunityData.COMMUNITY_TYPE_DATA)
                communities.add(bean.communityData);
        }
        // With no banner view or no community rows, the banner keeps what it showed before.
        if (mTopView == null || communities.size() == 0)
            return;
        // With 3 communities and photoIndex 4, 4 % 3 = 1, so the second community is shown.
        CommunityData data = communities.get(photoIndex % communities.size());
        coverNameView.setText(data.community_name);
        ImageLoader.getInstance().displayImage("http://www.service.example" + data.community_cover_url, coverImageView, coverOptions);
    }

    private void changePhotoLater() {
        // Removing first keeps at most one change pending; without it, each changeData would add
        // another timer and the banner would rotate faster.
        mHandler.removeMessages(CommunityFragment.MSG_CHANGE_PHOTO);
        mHandler.sendEmptyMessageDelayed(CommunityFragment.MSG_CHANGE_PHOTO, CommunityFragment.PHOTO_CHANGE_TIME);
    }

    /**
     * Moves the banner to the next community and asks for the following change.
     */
    public void changeNext() {
        photoIndex++;
        showPhoto();
        changePhotoLater();
    }

    /**
     * Replaces the list by reference and restarts the banner at the first community before the
     * rows redraw.
     */
    public void changeData(ArrayList<BeanCommunityData> mList) {
        this.dataLinkedList = mList;
        photoIndex = 0;
        showPhoto();
        notifyDataSetChanged();
        changePhotoLater();
    }

    static class ViewHolder {
        View community_type_layout;
        TextView community_type_name;
        View community_content_layout;
        ImageView community_item_img;
        TextView community_item_name;
        TextView community_item_des;
    }
}
