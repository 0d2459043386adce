// Stands in for the afinal library's FinalHttp: a small HTTP client on HttpURLConnection (honours http.proxyHost/http.proxyPort).
package net.android.tools.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.android.tools.afinal.http.AjaxCallBack;
import net.android.tools.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;

/** Requests run on a small pool of background threads; callbacks come on the main thread. */
public class FinalHttp {
	private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private interface Body {
		void write(OutputStream out) throws IOException;
	}

	/** Sends the entity's bytes as the body (content type: the given one, else the entity's). */
	public <T> void post(String url, HttpEntity entity, String contentType, AjaxCallBack<T> callBack) {
		if (contentType == null && entity.getContentType() != null) {
			contentType = entity.getContentType().getValue();
		}
		request(url, contentType, entity::writeTo, callBack);
	}

	/** Sends the strings and files of the params as multipart/form-data. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String boundary = "----FinalHttp" + System.nanoTime();
		request(url, "multipart/form-data; boundary=" + boundary, out -> params.writeMultipart(out, boundary), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void request(String url, String contentType, Body body, AjaxCallBack<T> callBack) {
		callBack.onStart();
		Handler main = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			int code = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				try (OutputStream out = conn.getOutputStream()) {
					body.write(out);
				}
				code = conn.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						reply.write(buf, 0, n);
					}
				}
				String text = reply.toString("UTF-8");
				main.post(() -> callBack.onSuccess((T) text));
			} catch (Exception e) {
				int errorNo = code;
				main.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
			}
		});
	}
}
