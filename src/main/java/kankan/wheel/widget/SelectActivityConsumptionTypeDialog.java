/*
 * Copies the checked consumption-type option's label into the caller's TextView when confirm is
 * pressed. Cancel just closes the dialog. Both buttons share one listener wired in onCreate, and
 * the TextView comes from the constructor.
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

public class SelectActivityConsumptionTypeDialog extends Dialog {

  private TextView inputEditText;
  private final Context mContext;
  private Button cancelButton;
  private Button sureButton;
  private RadioGroup select_activity_radiogroup;

  public SelectActivityConsumptionTypeDialog(Context context, TextView inputEditText) {
      super(context, R.style.Dialog);
      this.mContext = context;
      this.inputEditText = inputEditText;
  }

  /** Called when the dialog is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.consumption_type);
      sureButton = (Button) findViewById(R.id.btn_sure);
      cancelButton = (Button) findViewById(R.id.btn_cancel);
      sureButton.setOnClickListener(onClickListener);
      cancelButton.setOnClickListener(onClickListener);
      // The radio group is looked up by the id select_activity_radiogroup inside the
      // consumption_type layout, so that layout must define a group with this id.
      select_activity_radiogroup = (RadioGroup) findViewById(R.id.select_activity_radiogroup);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // Three options map to the string resources of the same name; for example,
          // select_consumption_type_aa sets that string. If no option is checked, no branch
          // matches and the text is left unchanged.
          if (v.getId() == R.id.btn_sure) {
              if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_consumption_type_aa){
                  inputEditText.setText(R.string.select_consumption_type_aa);
              }else if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_consumption_type_nomoney){
                  inputEditText.setText(R.string.select_consumption_type_nomoney);
              }else if(select_activity_radiogroup.getCheckedRadioButtonId() == R.id.select_consumption_type_other){
                  inputEditText.setText(R.string.select_consumption_type_other);
              }
              dismiss();
          } else if (v.getId() == R.id.btn_cancel) {
              dismiss();
          }
      }
  };
}
