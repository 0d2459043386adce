package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import kankan.wheel.R;

/**
 * Asks how long the user has been in the city (fight_time_0..10) and writes the checked choice
 * into the TextView it was given.
 */
public class FightTimeDialog extends Dialog {

  private TextView inputEditText;
  private RadioGroup fight_time_radiogroup;

  public FightTimeDialog(Context context, TextView inputEditText) {
      super(context, R.style.Dialog);
      this.inputEditText = inputEditText;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.fighttimes);
      fight_time_radiogroup = (RadioGroup) findViewById(R.id.fight_time_radiogroup);
      ((Button) findViewById(R.id.btn_sure)).setOnClickListener(onClickListener);
      ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(onClickListener);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // With nothing checked, sure leaves the text as it was.
          if (v.getId() == R.id.btn_sure && fight_time_radiogroup.getCheckedRadioButtonId() != View.NO_ID) {
              RadioButton checked = (RadioButton) findViewById(fight_time_radiogroup.getCheckedRadioButtonId());
              inputEditText.setText(checked.getText());
          }
          dismiss();
      }
  };
}
