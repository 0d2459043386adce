package com.welvetor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvetor.response.LoginResponData;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Base of the tests that talk to the backend stand-in (stubs/server): it runs once per JVM on a free port of
 * 127.0.0.1 and the JVM's HTTP proxy points at it, so the app's www.*.example URLs reach it unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

	/** A seeded user of stubs/server/data.json. */
	protected static final String ACCOUNT = "13800000001", PASSWORD = "123456";

	protected static BackendServer server;

	@BeforeClass
	public static void startBackend() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
	}

	/** Runs the main looper (where the replies arrive) until the condition holds; false after 10 s. */
	protected static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Sends one op to the stand-in (a JSON body, as the app posts it) and returns its reply. */
	protected static JsonObject askBackend(String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.appserver.example/Home/OpenWrite").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		return new JsonParser().parse(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** Logs a seeded user in as LoginActivity does: the stand-in's login reply kept in "adminInfo", the chat logged in. */
	protected static void logIn(String account, String password) throws Exception {
		LoginResponData reply = new Gson().fromJson(
				askBackend("{\"op\":\"userLogin\",\"user_account\":\"" + account + "\",\"password\":\"" + password + "\"}"),
				LoginResponData.class);
		RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", Context.MODE_PRIVATE).edit()
				.putString("user_id", reply.user_id).putString("user_name", reply.user_name)
				.putString("user_account", account).putString("password", password)
				.putString("user_head_icon", reply.user_head_icon).commit();
		EMChatManager.getInstance().login(account, password, new EMCallBack() {
			public void onSuccess() {
				MainApplication.getInstance().setUserName(account);
				MainApplication.getInstance().setPassword(password);
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
	}
}
