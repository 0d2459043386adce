/*
 * Fills a grid with face images read from the app's assets. Each list element is a file name under
 * face/png. getView decodes that asset on every bind and writes the full asset path into the
 * cell's text view.
 */
package com.welvetor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetor.R;

import java.io.IOException;
import java.util.List;

/**表情网格：每格显示assets/face/png下的一张表情图，隐藏的文字为其路径
 */
public class FaceGVAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the cell is recycled; its child views are looked up again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_image, null);
		}
		ImageView face_img = (ImageView) convertView.findViewById(R.id.face_img);
		TextView face_text = (TextView) convertView.findViewById(R.id.face_text);
		// For an element "a.png" the path is "face/png/a.png", used both to open the asset and as
		// the cell's text.
		String png = "face/png/" + list.get(position);
		try {
			face_img.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(png)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		face_text.setText(png);
		return convertView;
	}
}
