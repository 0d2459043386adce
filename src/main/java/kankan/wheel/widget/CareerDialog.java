package kankan.wheel.widget;

import android.content.Context;
import android.widget.TextView;

/** Asks for the user's career, as SchoolDialog asks for the school. */
public class CareerDialog extends SchoolDialog {

  public CareerDialog(Context context, TextView inputEditText) {
      super(context, inputEditText, com.welvetor.R.string.my_center_personal_career,
              com.welvetor.R.string.my_center_personal_career_tips);
  }
}
