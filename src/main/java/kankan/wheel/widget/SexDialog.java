/*
 * Builds its list in code rather than from a layout: a vertical LinearLayout holding one padded
 * TextView for each of the two sex strings. Tapping an item copies the text it shows into the
 * TextView passed to the constructor and closes the dialog.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.R;

/** Offers the two sexes and writes the one tapped into the TextView it was given. */
public class SexDialog extends Dialog {

  private TextView inputEditText;

  public SexDialog(Context context, TextView inputEditText) {
      super(context, R.style.Dialog);
      this.inputEditText = inputEditText;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      LinearLayout layout = new LinearLayout(getContext());
      layout.setOrientation(LinearLayout.VERTICAL);
      // Each item is final so its own listener can read it back, which means the value written is
      // the displayed text and not the resource id; the padding values are raw pixels.
      for (int sex : new int[] { com.welvetor.R.string.man, com.welvetor.R.string.woman }) {
          final TextView item = new TextView(getContext());
          item.setText(sex);
          item.setPadding(40, 30, 40, 30);
          item.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  inputEditText.setText(item.getText());
                  dismiss();
              }
          });
          layout.addView(item);
      }
      setContentView(layout);
  }
}
