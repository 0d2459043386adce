package kankan.wheel.widget;

import android.content.Context;
import android.widget.TextView;

/** Asks for the user's working direction, as SchoolDialog asks for the school. */
public class WorkDialog extends SchoolDialog {

  public WorkDialog(Context context, TextView inputEditText) {
      super(context, inputEditText, com.welvetor.R.string.my_center_working_direction,
              com.welvetor.R.string.my_center_working_direction_tips);
  }
}
