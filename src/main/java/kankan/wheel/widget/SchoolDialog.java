package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kankan.wheel.R;

/**
 * Asks for the user's school (layout school: a title and an edit box) and writes what was typed
 * into the TextView it was given. CareerDialog and WorkDialog ask the same way with their own
 * title and hint.
 */
public class SchoolDialog extends Dialog {

  private TextView inputEditText;
  private EditText name;
  private int titleRes;
  private int hintRes;

  public SchoolDialog(Context context, TextView inputEditText) {
      this(context, inputEditText, com.welvetor.R.string.my_center_personal_school,
              com.welvetor.R.string.my_center_personal_school_tips);
  }

  protected SchoolDialog(Context context, TextView inputEditText, int titleRes, int hintRes) {
      super(context, R.style.Dialog);
      this.inputEditText = inputEditText;
      this.titleRes = titleRes;
      this.hintRes = hintRes;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.school);
      ((TextView) findViewById(R.id.title)).setText(titleRes);
      name = (EditText) findViewById(R.id.name);
      name.setHint(hintRes);
      name.setText(inputEditText.getText());
      ((Button) findViewById(R.id.btn_sure)).setOnClickListener(onClickListener);
      ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(onClickListener);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (v.getId() == R.id.btn_sure) {
              inputEditText.setText(name.getText().toString().trim());
          }
          dismiss();
      }
  };
}
