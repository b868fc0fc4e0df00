package com.allatra.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request synchronously on the calling thread and invokes the callback before the method
 * returns.
 */
public class HttpManager
{
    private static HttpManager	s_instance;

    public static HttpManager sharedInstance()
    {
        if (s_instance == null)
        {
            s_instance = new HttpManager();
        }

        return s_instance;
    }

    /**
     * Performs an HTTP GET Request to the given url and returns the InputStream to the given callback
     *
     * @param urlStr the target url
     * @param cb the callback to be fired off when the get request completes
     */
    public void HttpGet(final String urlStr, final HttpDelegate cb)
    {
        HttpURLConnection urlConnection = null;

        try
        {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection)url.openConnection();
            // Each timeout is 30 seconds, and exceeding either one is reported through Error.
            urlConnection.setReadTimeout(30000 );//millis
            urlConnection.setConnectTimeout(30000 );//millis
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            // Redirects are not followed, so a 3xx status reaches Success with its own code.
            int code = urlConnection.getResponseCode();

            // For status 400 and above this throws, so those responses arrive through Error rather
            // than Success.
            InputStream is = urlConnection.getInputStream();
            if( cb != null )
            {
                cb.Success(code, is);
            }
            is.close();
        }
        catch (Exception e)
        {
            // This is also reached if Success itself throws, so a callback may see both calls.
            if( cb != null )
            {
                cb.Error(e);
            }
            e.printStackTrace();
        }
        finally
        {
            if( urlConnection != null )
            {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Performs an HTTP POST to the given url with the given body and returns the InputStream to the given callback
     *
     * @param urlStr the target url
     * @param body the body of the post request
     * @param cb the callback to be fired off when the post request completes
     */
    public void HttpPost(final String urlStr, final String body, final HttpDelegate cb)
    {
        HttpURLConnection urlConnection = null;

        try
        {
            // A null body throws here and is reported through Error. Content-Length below counts
            // these bytes, not characters: "é" is one character but two bytes.
            byte[] bytes = body.getBytes("utf-8");

            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(30000 );//millis
            urlConnection.setConnectTimeout(30000 );//millis
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches (false);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setInstanceFollowRedirects(false);
            // Opening the output stream already connects, so the later connect() call has no
            // further effect.
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
            outputStream.close();
            urlConnection.connect();
            int code = urlConnection.getResponseCode();

            InputStream is = urlConnection.getInputStream();
            if( cb != null )
            {
                cb.Success(code, is);
            }
            is.close();
        }
        catch (Exception e)
        {
            if( cb != null )
            {
                cb.Error(e);
            }
            e.printStackTrace();
        }
        finally
        {
            if( urlConnection != null )
            {
                urlConnection.disconnect();
            }
        }
    }

}
