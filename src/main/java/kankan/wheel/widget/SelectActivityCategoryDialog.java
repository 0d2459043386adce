/*
 * Lets the user pick an activity category from a radio group and writes the matching string
 * resource into the TextView given to the constructor. The TextView is held from construction, and
 * the radio group is found in onCreate. A single click listener handles both buttons. Confirm sets
 * the text for the checked option and dismisses, while cancel dismisses without touching the text.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import kankan.wheel.R;

public class SelectActivityCategoryDialog extends Dialog {

  /**
   * The target whose text is replaced on confirm; the dialog only writes to it and never reads it.
   */
  private TextView inputEditText;
  private final Context mContext;
  private Button cancelButton;
  private Button sureButton;
  private RadioGroup select_activity_radiogroup;

  public SelectActivityCategoryDialog(Context context, TextView inputEditText) {
      super(context, R.style.Dialog);
      this.mContext = context;
      this.inputEditText = inputEditText;
  }

  /** Called when the dialog is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The activity_category layout must contain btn_sure, btn_cancel and
      // select_activity_radiogroup. Otherwise findViewById returns null and the calls that follow
      // fail.
      setContentView(R.layout.activity_category);
      sureButton = (Button) findViewById(R.id.btn_sure);
      cancelButton = (Button) findViewById(R.id.btn_cancel);
      sureButton.setOnClickListener(onClickListener);
      cancelButton.setOnClickListener(onClickListener);
      select_activity_radiogroup = (RadioGroup) findViewById(R.id.select_activity_radiogroup);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // Each radio id maps to the string resource with the same suffix; for example,
          // select_activity_indoor sets activity_indoor. With nothing checked the id is -1, no
          // branch matches, and the existing text stays.
          if (v.getId() == R.id.btn_sure) {
              if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_activity_outdoor){
                  inputEditText.setText(R.string.activity_outdoor);
              }else if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_activity_indoor){
                  inputEditText.setText(R.string.activity_indoor);
              }else if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_activity_other){
                  inputEditText.setText(R.string.activity_other);
              }else if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_activity_hot){
                  inputEditText.setText(R.string.activity_hot);
              }else if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_activity_recruitment){
                  inputEditText.setText(R.string.activity_recruitment);
              }
              dismiss();
          } else if (v.getId() == R.id.btn_cancel) {
              dismiss();
          }
      }
  };
}
