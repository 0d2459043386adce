/*
 * Application subclass holding a static string-to-long map, null until assigned.
 */
package com.welvetor.widgets;

import android.app.Application;

import java.util.Map;

public class App extends Application {
	public static Map<String, Long> map;
}
