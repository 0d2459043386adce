/*
 * Feeds ChangeCityData rows to a grid: each cell is an inflated change_city_item showing the city
 * name, with a background chosen by clickable. isEnabled returns the same flag, so the AdapterView
 * drops clicks on disabled cities. The list is kept by reference, and changeData swaps it and
 * notifies observers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.R;

/** The cities of ChangeCityDialog's grid; a city that is not clickable is shown disabled. */
public class ChangeCityAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ChangeCityData> cityDatas;

    public ChangeCityAdapter(Context context, ArrayList<ChangeCityData> list) {
        mInflater = LayoutInflater.from(context);
        cityDatas = list;
    }

    @Override
    public int getCount() {
        return cityDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return cityDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the city's own id rather than the position, so click listeners receive it as
        // their id argument.
        return cityDatas.get(position).id;
    }

    @Override
    public boolean isEnabled(int position) {
        return cityDatas.get(position).clickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Text and background are both set on every call, so a recycled cell never keeps the
        // previous city's look; the cast needs the item layout's root to be a TextView.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.change_city_item, null);
        }
        ChangeCityData data = cityDatas.get(position);
        TextView city = (TextView) convertView;
        city.setText(data.name);
        city.setBackgroundResource(data.clickable ? R.drawable.change_city_clickable : R.drawable.change_city_noclickable);
        return convertView;
    }

    public void changeData(ArrayList<ChangeCityData> list) {
        cityDatas = list;
        notifyDataSetChanged();
    }
}
