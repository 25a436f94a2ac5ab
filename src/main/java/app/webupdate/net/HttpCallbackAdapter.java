/*
 * Moves OkHttp's background callbacks onto the main thread. A network failure is posted as a
 * RequestFailureTask. A successful response is read fully into a string and posted as a
 * ResponseDispatchTask for the request's callback.
 */
package app.webupdate.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HttpCallbackAdapter implements Callback
{
	public final HttpRequest request;

	public HttpCallbackAdapter(HttpRequest request)
	{
		this.request = request;
	}

	@Override
	public void onFailure(Call call, IOException e)
	{
		ResponseCallback.mainHandler.post(new RequestFailureTask(request.callback, call, e));
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException
	{
		ResponseCallback cb = request.callback;
		if(cb == null) return ;
		String body;
		try
		{
			ResponseBody responseBody = response.body();
			BufferedSource source = responseBody.source();
			try
			{
				MediaType contentType = responseBody.contentType();
				// UTF-8 is used unless the Content-Type declares a recognized charset; for
				// example, 'text/plain; charset=ISO-8859-1' decodes as Latin-1.
				Charset charset = StandardCharsets.UTF_8;
				if(contentType != null)
				{
					try
					{
						Charset declared = contentType.charset();
						if(declared != null)
						{
							charset = declared;
						}
					}
					catch(IllegalArgumentException ex)
					{
						// unknown charset: keep the default
					}
				}
				body = source.readString(charset);
			}
			finally
			{
				// Closing in finally releases the body whether reading succeeded or threw.
				responseBody.close();
			}
		}
		catch(IOException ex)
		{
			// A read error takes the same failure path as a network error, so the retry handling
			// sees it too.
			onFailure(call, ex);
			return;
		}
		ResponseCallback.mainHandler.post(new ResponseDispatchTask(cb, body));
	}
}
