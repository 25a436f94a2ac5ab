/*
 * Builds an OkHttp request from a base URL, optional query parameters and optional headers. A new
 * client is kept alongside it, so the caller can enqueue the call directly from these fields.
 */
package app.webupdate.net;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Map;
import java.util.Objects;

public class HttpRequest
{
	public OkHttpClient client;
	public Request request;
	public Request.Builder requestBuilder;
	public Map<String,String> headers;
	public Map<String,String> queryParams;
	public ResponseCallback callback;
	public String url;

	public HttpRequest(String method, String urlBase, Map<String,String> params, Map<String,String> headers, ResponseCallback cb)
	{
		this.url = urlBase;
		this.queryParams = params;
		this.headers = headers;
		this.callback = cb;

			this.client = new OkHttpClient();
			this.requestBuilder = new Request.Builder();

		if(this.queryParams != null)
		{
			url += "?";
			for(String key : this.queryParams.keySet())
			{
				url += key + "=" + this.queryParams.get(key) + "&";
			}
			url = url.substring(0, url.length() - 1);
		}

		String requestUrl = this.url;
		Objects.requireNonNull(requestUrl, "url == null");
		// web socket schemes are requested over http(s)
		if(requestUrl.regionMatches(true, 0, "ws:", 0, 3))
		{
			requestUrl = "http:" + requestUrl.substring(3);
		}
		else if(requestUrl.regionMatches(true, 0, "wss:", 0, 4))
		{
			requestUrl = "https:" + requestUrl.substring(4);
		}
		this.requestBuilder.url(HttpUrl.get(requestUrl));

		if(this.headers != null)
		{
			for(String key : this.headers.keySet())
			{
				String value = this.headers.get(key);
				this.requestBuilder.addHeader(key, value);
			}
		}
		// The request is built once here, so later changes to the public fields do not alter it.
		this.request = this.requestBuilder.build();
	}
}
