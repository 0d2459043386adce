/*
 * Feeds a list whose first row is a community header, followed by one row for each
 * PostStrangerData. Position 0 always maps to a single header view that is built lazily from
 * CommunityData and then reused. Positions 1 to n map to list index position minus 1. Two view
 * types keep header and item views from being recycled into each other. Item rows show the post
 * content, the comment count and a cover image, and share one set of DisplayImageOptions with the
 * header's cover.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;
import com.welvetor.common.Common;
import com.welvetor.databean.CommunityData;
import com.welvetor.databean.PostStrangerData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommunityStrangerAdapter extends BaseAdapter {
    Context mContext;
    private ArrayList<PostStrangerData> dataLinkedList;
    private CommunityData mCommunityData;
    private Drawable man_drawable;
    private Drawable woman_drawable;

    /**
     * The header view is kept after the first build and returned for every later position-0
     * request, whatever convertView is passed in.
     */
    private View mTopView;
    private ImageView coverImageView;
    private DisplayImageOptions coverOptions;


    public CommunityStrangerAdapter(Context context,
                                    ArrayList<PostStrangerData> mListItems,
                                    CommunityData communityData) {
        mContext = context;
        dataLinkedList = mListItems;
        mCommunityData = communityData;
        man_drawable = mContext.getResources().getDrawable(R.drawable.man_small);
        man_drawable.setBounds(0, 0, man_drawable.getMinimumWidth(),
                man_drawable.getMinimumHeight());
        woman_drawable = mContext.getResources().getDrawable(R.drawable.woman_small);
        woman_drawable.setBounds(0, 0, woman_drawable.getMinimumWidth(),
                woman_drawable.getMinimumHeight());
        coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still gives a count of 1 and an n-item
        // list gives n+1.
        return dataLinkedList.size() +1;
    }

    @Override
    public PostStrangerData getItem(int position) {
        // The header has no data item and returns null; position 3, for example, returns list
        // index 2.
        return position == 0 ? null : dataLinkedList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Position 0 and position 1 both map to id 0, and position 5 maps to 4.
        return position==0? 0: position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1 and items are type 0; both values must stay below the count of 2
        // returned by getViewTypeCount.
        return position > 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View resultView;
        // The header branch ignores the recycled view and always hands back the cached header.
        if(position == 0){
            resultView = getTopView(view);
        }else {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.community_stranger_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.content_item_img = (ImageView) view.findViewById(R.id.content_item_img);
                holder.content_comment_count = (TextView) view.findViewById(R.id.content_comment_count);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // position 0 is the header, so list items are shifted by one
            PostStrangerData postData = dataLinkedList.get(position - 1);
            // Null or empty content hides the text view. Visibility is set again in each branch
            // because a recycled row may have been hidden before.
            if(TextUtils.isEmpty(postData.post_content)){
                holder.content.setVisibility(View.GONE);
            }else {
                // Content that contains the substring face/png is passed with the context through
                // Common.handler, and its result is shown; other content is shown as plain text.
                if(postData.post_content.contains("face/png")) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(Common.handler(mContext, postData.post_content));
                }else {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(postData.post_content);
                }
            }
            // Joining with "" makes the count a String, so setText(CharSequence) is called;
            // setText(int) would treat the number as a string resource id.
            holder.content_comment_count.setText(postData.post_people_count+"");
            ImageLoader.getInstance().displayImage(
                    "http://www.service.example" + postData.post_cover_url,
                    holder.content_item_img, coverOptions);
            resultView = view;
        }
        return resultView;
    }

    private View getTopView(View convertView) {
        // The cover image loads only when the header is first built, so a later change to
        // mCommunityData does not reload it.
        if(mTopView == null) {
            mTopView = LayoutInflater.from(mContext).inflate(R.layout.community_top_layout, null);
            coverImageView = (ImageView) mTopView.findViewById(R.id.community_cover_img);
            ImageLoader.getInstance().displayImage("http://www.service.example"+mCommunityData.community_cover_url, coverImageView, coverOptions);
        }
        return mTopView;
    }

    static class ViewHolder {
        TextView content;
        TextView content_comment_count;
        ImageView content_item_img;
    }

    /**
     * Only the item list is replaced; the cached header and its cover stay as they were.
     */
    public void changeData(ArrayList<PostStrangerData> mList) {
        this.dataLinkedList = mList;
        notifyDataSetChanged();
    }

}
