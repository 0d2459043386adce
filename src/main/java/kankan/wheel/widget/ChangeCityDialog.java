/*
 * Shows a no-title dialog with a grid of four fixed city names and two buttons, both of which only
 * close it. onCreate inflates the layout, wires the buttons and then calls getCity. getCity turns
 * the citys array into ChangeCityData items and hands them to updateCityView. The grid's adapter
 * is built on the first update, and later updates only swap its data. For that reason the grid
 * must be looked up before getCity runs.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.R;
import kankan.wheel.widget.adapters.ChangeCityAdapter;
import kankan.wheel.widget.adapters.ChangeCityData;

public class ChangeCityDialog extends Dialog {

  private GridView change_city_gridview;
  private ChangeCityAdapter changeCityAdapter;
  private TextView inputEditText;
  private final Context mContext;
  private Button cancelButton;
  private Button sureButton;

  /**
   * Sets the display order of the grid, and each index becomes the matching item's id, so "深圳"
   * gets id 0.
   */
  private String[] citys = { "深圳", "北京", "上海", "广州" };

  public ChangeCityDialog(Context context, TextView inputEditText) {
      super(context, R.style.Dialog);
      this.mContext = context;
      this.inputEditText = inputEditText;
  }

  /** Called when the dialog is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requestWindowFeature has to come before setContentView, because the platform throws if the
      // feature is requested after content is added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.change_city);
      change_city_gridview = (GridView) findViewById(R.id.change_city_gridview);
      sureButton = (Button) findViewById(R.id.btn_sure);
      cancelButton = (Button) findViewById(R.id.btn_cancel);
      sureButton.setOnClickListener(onClickListener);
      cancelButton.setOnClickListener(onClickListener);
      getCity();
  }

  private void getCity() {
      ArrayList<ChangeCityData> cityDatas = new ArrayList<ChangeCityData>();
      for (int i = 0; i < citys.length; i++) {
          ChangeCityData changeCityData = new ChangeCityData();
          changeCityData.id = i;
          changeCityData.name = citys[i];
          // Only index 0, the first city, is marked clickable, and the other items leave clickable
          // untouched.
          if (i == 0) {
              changeCityData.clickable = true;
          }
          cityDatas.add(changeCityData);
      }
      updateCityView(cityDatas);
  }

  /**
   * A null list leaves the grid unchanged. The first call creates the adapter and attaches it to
   * the grid. Later calls pass the new list to changeData, so the same adapter instance stays on
   * the grid.
   */
  private void updateCityView(ArrayList<ChangeCityData> cityDatas) {
      if (cityDatas != null) {
          if (changeCityAdapter == null) {
              changeCityAdapter = new ChangeCityAdapter(mContext, cityDatas);
              change_city_gridview.setAdapter(changeCityAdapter);
          } else {
              changeCityAdapter.changeData(cityDatas);
          }
      }
  }

  /**
   * One listener serves both buttons. Either button only dismisses the dialog, and no city is
   * passed back to the caller.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (v.getId() == R.id.btn_sure) {
              dismiss();
          } else if (v.getId() == R.id.btn_cancel) {
              dismiss();
          }
      }
  };
}
