package app.webupdate.net;

import c.b0;
import c.e;
import c.t;
import c.z;

import d.g;

import java.io.IOException;
import java.nio.charset.Charset;

public class HttpCallbackAdapter implements e
{
	public final HttpRequest request;

	public HttpCallbackAdapter(HttpRequest request)
	{
		this.request = request;
	}

	@Override
	public void a(c.d call, z response) throws IOException
	{
		ResponseCallback cb = request.callback;
		if(cb == null) return ;
		String body;
		try
		{
			b0 responseBody = response.h;
			g source = responseBody.y();
			try
			{
				t contentType = responseBody.x();
				Charset charset = c.e0.c.i;
				if(contentType != null)
				{
					try
					{
						String charsetName = contentType.c;
						if(charsetName != null)
						{
							charset = Charset.forName(charsetName);
						}
					}
					catch(IllegalArgumentException ex)
					{
						// unknown charset: keep the default
					}
				}
				body = source.w(c.e0.c.b(source, charset));
			}
			finally
			{
				c.e0.c.e(source);
			}
		}
		catch(IOException ex)
		{
			new RuntimeException("failure");
			body = "";
		}
		ResponseCallback.mainHandler.post(new ResponseDispatchTask(cb, body));
	}
}
