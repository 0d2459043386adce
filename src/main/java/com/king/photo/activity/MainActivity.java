/*
 * An empty activity that adds nothing to the platform Activity.
 */
package com.king.photo.activity;

import android.app.Activity;

public class MainActivity extends Activity {
}
