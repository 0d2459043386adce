/*
 * Supplies a JazzyViewPager with pages from a prebuilt view array, one image URL per page by
 * index. instantiateItem loads the URL into the page (either the page itself when it is an
 * ImageView, or its show_image child), adds the page to the container and registers it with the
 * pager. destroyItem later removes the view the pager has registered for that position.
 * isViewFromObject looks inside OutlineContainer wrappers. changeData replaces all three inputs,
 * and getItemPosition forces every page to be rebuilt.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvetor.R;
import com.welvetor.widgets.JazzyViewPager;
import com.welvetor.widgets.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeHotAdapter extends PagerAdapter {
	private Context mContext;
	private View[] goodsImageViews;
	private JazzyViewPager hotgoodsPager;
	/**
	 * The constructor always replaces this initial empty list with the caller's list.
	 */
	private List<String> goodsImageUrls = new ArrayList<String>();
	private DisplayImageOptions coverOptions;

	public HomeHotAdapter(Context context, View[] goodsImageViews,
			JazzyViewPager hotgoodsPager, List<String> goodsImageUrls) {
		mContext = context;
		this.goodsImageViews = goodsImageViews;
		this.hotgoodsPager = hotgoodsPager;
		this.goodsImageUrls = goodsImageUrls;
		coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalt_person_cover2)
			.showImageForEmptyUri(R.drawable.defalt_person_cover2)
			.showImageOnFail(R.drawable.defalt_person_cover2)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The count comes from the view array, so goodsImageUrls needs at least as many entries,
		// or get(position) throws IndexOutOfBoundsException.
		return goodsImageViews.length;
	}
	
	 @Override
	  public boolean isViewFromObject(View view, Object obj) {
	    // When a page is wrapped in an OutlineContainer, its first child is the view returned by
	    // instantiateItem, so that child is compared with obj.
	    if (view instanceof OutlineContainer) {
	      return ((OutlineContainer) view).getChildAt(0) == obj;
	    } else {
	      return view == obj;
	    }
	  }

	  /**
	   * Removes the view the pager has mapped to this position, not the object argument; the
	   * mapping is made by setObjectForPosition in instantiateItem.
	   */
	  @Override
	  public void destroyItem(View container, int position, Object object) {
	    ((ViewPager)container).removeView(hotgoodsPager.findViewFromObject(position));
	  }

	  @Override
	  public Object instantiateItem(View container, int position) {
		  ImageView showImage;
		  // A page is either an ImageView itself or a container that holds one with the id
		  // show_image; in that case the cast fails if the child is missing or of another type.
		  if(goodsImageViews[position] instanceof ImageView) {
			  showImage = (ImageView) goodsImageViews[position];
			  ImageLoader.getInstance().displayImage("http://www.service.example"+goodsImageUrls.get(position), showImage, coverOptions);
		  } else {
			  showImage = (ImageView) goodsImageViews[position].findViewById(R.id.show_image);
			  ImageLoader.getInstance().displayImage("http://www.service.example"+goodsImageUrls.get(position), showImage, coverOptions);
		  }
	    ((ViewPager)container).addView(goodsImageViews[position], 0);
	    // Registers the page so that findViewFromObject in destroyItem can find it again.
	    hotgoodsPager.setObjectForPosition(goodsImageViews[position], position);
	    // The page view is itself the key object, which matches the comparison in
	    // isViewFromObject.
	    return goodsImageViews[position];
	  }
	  
	  public void changeData(View[] goodsImageViews, JazzyViewPager hotgoodsPager, List<String> goodsImageUrls) {
		  this.goodsImageViews = goodsImageViews;
		  this.hotgoodsPager = hotgoodsPager;
		  this.goodsImageUrls = goodsImageUrls;
		  notifyDataSetChanged();
	  }

	  /** Every page is a view of the old array after changeData, so each is made again. */
	  @Override
	  public int getItemPosition(Object object) {
		  return POSITION_NONE;
	  }
}
