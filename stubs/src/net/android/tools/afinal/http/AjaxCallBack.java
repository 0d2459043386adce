// Stands in for the afinal library's AjaxCallBack: FinalHttp calls these on the main thread.
package net.android.tools.afinal.http;

public class AjaxCallBack<T> {
	/** Called on the calling thread before the request is sent. */
	public void onStart() {
	}

	/** t is the reply body (a String). */
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no reply came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
