/*
 * Offers two ways to get an image, camera or gallery. It starts the matching system activity for a
 * result through the Context given to the constructor, which is cast to Activity. The caller's
 * onActivityResult tells the source apart by request code: GET_IMAGE_FROM_CAMERA for a photo, and
 * GET_IMAGE_FROM_PHOTO or SELECT_A_PICTURE_AFTER_KITKAT for the gallery, depending on API level. A
 * non-empty title replaces the layout's default title.
 */
package kankan.wheel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import kankan.wheel.R;

public class SelectPhotoDialog extends Dialog {

  /**
   * These are the request codes for startActivityForResult, which the caller compares in
   * onActivityResult.
   */
  public static final int GET_IMAGE_FROM_PHOTO = 100;
  public static final int GET_IMAGE_FROM_CAMERA = 101;
  public static final int SELECT_A_PICTURE_AFTER_KITKAT = 103;
  private TextView from_camera_txt;
  private TextView from_gallery_txt;
  private Button cancelButton;
  /**
   * This must be an Activity, because the click handler casts it in order to start activities for
   * a result.
   */
  private final Context mContext;
  private String mTitle;
  private boolean mIsKitKat;

  public SelectPhotoDialog(Context context, String title) {
      super(context, R.style.Dialog);
      this.mContext = context;
      this.mTitle = title;
  }

  /**
   * Returns true only when the external storage state equals MEDIA_MOUNTED, so read-only or
   * removed storage counts as unavailable.
   */
  private boolean isSdcardMounted() {
      return Environment.getExternalStorageState().equals(
              Environment.MEDIA_MOUNTED);
  }

  /** Called when the dialog is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.select_phone);
      mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
      TextView titleTextView = (TextView) findViewById(R.id.title);
      // A null or empty title keeps the text set by the layout.
      if (!TextUtils.isEmpty(mTitle)) {
          titleTextView.setText(mTitle);
      }
      from_camera_txt = (TextView) findViewById(R.id.select_phone_from_camera);
      from_gallery_txt = (TextView) findViewById(R.id.select_phone_from_gallery);
      cancelButton = (Button) findViewById(R.id.btn_cancel);
      cancelButton.setOnClickListener(onClickListener);
      from_camera_txt.setOnClickListener(onClickListener);
      from_gallery_txt.setOnClickListener(onClickListener);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (v.getId() == R.id.select_phone_from_camera) {
              // Without mounted storage the camera is not launched; a short toast is shown and the
              // dialog stays open.
              if (!isSdcardMounted()) {
                  Toast toast = Toast
                          .makeText(mContext, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT);
                  toast.show();
              } else {
                  // The camera writes the full image to the given file, so the caller reads the
                  // picture from temp.jpg. Each shot overwrites the previous temp.jpg.
                  Intent intent = new Intent(
                          MediaStore.ACTION_IMAGE_CAPTURE);
                  // 指定调用相机拍照后照片的储存路径
                  intent.putExtra(
                          MediaStore.EXTRA_OUTPUT,
                          Uri.fromFile(new File(Environment
                                  .getExternalStorageDirectory(), "temp.jpg")));
                  ((Activity) mContext).startActivityForResult(intent,
                          GET_IMAGE_FROM_CAMERA);
                  dismiss();
              }
          } else if (v.getId() == R.id.select_phone_from_gallery) {
              // Below KitKat (API 19), a generic ACTION_GET_CONTENT for any image type is used. On
              // API 19 and later, ACTION_PICK over the external image store is used instead. Each
              // path has its own request code so the caller can tell them apart.
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                  Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                  intent.setType("image/*");
                  ((Activity) mContext).startActivityForResult(intent,
                          GET_IMAGE_FROM_PHOTO);
              } else {
                  Intent intent = new Intent(Intent.ACTION_PICK,
                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                  ((Activity) mContext).startActivityForResult(intent,
                          SELECT_A_PICTURE_AFTER_KITKAT);
              }
              // The gallery path always dismisses, whereas the camera path dismisses only after it
              // has launched the camera.
              dismiss();
          } else if (v.getId() == R.id.btn_cancel) {
              dismiss();
          }
      }
  };
}
