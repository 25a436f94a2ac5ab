/*
 * Base type for response handlers; the shared main-looper handler lets network threads post
 * results onto the UI thread.
 */
package app.webupdate.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

public abstract class ResponseCallback<T>
{
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	public abstract void handleResponse(T body) throws JSONException;

	public static abstract class StringResponseCallback extends ResponseCallback<String> { }

}
