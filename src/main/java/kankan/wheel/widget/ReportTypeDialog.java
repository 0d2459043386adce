/*
 * Presents a no-title dialog with a radio group of report reasons and confirm and cancel buttons.
 * onCreate wires one shared click listener to both buttons. On confirm, the listener maps the
 * checked radio button to one of the REPORT_TYPE constants, passes it to the ReportInterface set
 * through setInterface, and then dismisses. Cancel only dismisses, and nothing is reported.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import kankan.wheel.R;

public class ReportTypeDialog extends Dialog {

    /**
     * These are the codes passed to reportType. Each one matches one radio id in onClick; for
     * example, select_report_spam gives 3 and select_report_other gives 0.
     */
    public static final int REPORT_TYPE_OTHER = 0;
    public static final int REPORT_TYPE_SEXY = 1;
    public static final int REPORT_TYPE_HARASSMENT = 2;
    public static final int REPORT_TYPE_SPAM = 3;
    
  private final Context mContext;
  private Button cancelButton;
  private Button sureButton;
  private RadioGroup select_report_radiogroup;
  
  /**
   * Receives the chosen code. It must be set through setInterface before confirm is pressed with
   * an option checked, because onClick calls it without a null check.
   */
  private ReportInterface inReportInterface;
  
  public void setInterface(ReportInterface inReportInterface) {
      this.inReportInterface = inReportInterface;
  }


  public ReportTypeDialog(Context context) {
      super(context, R.style.Dialog);
      this.mContext = context;
  }

  /** Called when the dialog is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.report_type);
      sureButton = (Button) findViewById(R.id.btn_sure);
      cancelButton = (Button) findViewById(R.id.btn_cancel);
      sureButton.setOnClickListener(onClickListener);
      cancelButton.setOnClickListener(onClickListener);
      select_report_radiogroup = (RadioGroup) findViewById(R.id.select_report_radiogroup);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // If no radio button is checked, getCheckedRadioButtonId returns -1. In that case no
          // branch matches, and the dialog closes without calling reportType.
          if (v.getId() == R.id.btn_sure) {
              if(select_report_radiogroup.getCheckedRadioButtonId() == R.id.select_report_sexy){
                  inReportInterface.reportType(REPORT_TYPE_SEXY);
              }else if(select_report_radiogroup.getCheckedRadioButtonId() == R.id.select_report_harassment){
                  inReportInterface.reportType(REPORT_TYPE_HARASSMENT);
              }else if(select_report_radiogroup.getCheckedRadioButtonId() == R.id.select_report_spam){
                  inReportInterface.reportType(REPORT_TYPE_SPAM);
              }else if(select_report_radiogroup.getCheckedRadioButtonId() == R.id.select_report_other){
                  inReportInterface.reportType(REPORT_TYPE_OTHER);
              }
              dismiss();
          } else if (v.getId() == R.id.btn_cancel) {
              dismiss();
          }
      }
  };
  
  /**
   * The callback for a confirmed choice. It is called at most once per confirm click, with one of
   * the REPORT_TYPE values.
   */
  public interface ReportInterface{
      void reportType(int reportType);
  }
}
