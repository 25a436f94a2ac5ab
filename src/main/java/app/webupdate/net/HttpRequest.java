package app.webupdate.net;

import c.q;
import c.r;
import c.u;
import c.x;

import java.util.Map;
import java.util.Objects;

public class HttpRequest
{
	public u client;
	public x request;
	public x.a requestBuilder;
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

			this.client = new u();
			this.requestBuilder = new x.a();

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
		r.a urlBuilder = new r.a();
		urlBuilder.c(null, requestUrl);
		this.requestBuilder.d(urlBuilder.a());

		if(this.headers != null)
		{
			for(String key : this.headers.keySet())
			{
				String value = this.headers.get(key);
				q.a headerBuilder = this.requestBuilder.c;
				q.a(key);
				q.b(value, key);
				headerBuilder.a.add(key);
				headerBuilder.a.add(value.trim());
			}
		}
		this.request = this.requestBuilder.a();
	}
}
