/*
 * Runs blocking HTTP GET requests with Apache HttpClient and returns the response as text. The two
 * instance overloads join the base URL, a path and a query string built from values, or from key
 * and value arrays, then pass the response to the inherited PrepareOutput. Each of these creates
 * its own client and shuts its connection manager down afterwards. A static helper fetches any
 * given URL and reads the body line by line, but only on status 200. getInstance hands out one
 * shared object, created on first use.
 */
package cyrebex.ccsvm.ServiceCall.Executor;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientExecutor extends Executor{

    /**
     * Shared instance, null until the first getInstance call stores one and reused by every later
     * call.
     */
    private  static HttpClientExecutor serviceRequest = null;

    public static HttpClientExecutor getInstance() {
        // The assignment inside the conditional both creates and stores the instance, so only the
        // first call constructs one.
        return serviceRequest == null ? serviceRequest = new HttpClientExecutor() : serviceRequest;
    }

    public  String getServerResult(String serverUrl, String[] values) throws IOException, URISyntaxException {
        // String.format joins the three parts with no separator, so any slash or '?' between them
        // must already be part of the parts themselves.
        String url =  String.format("%s%s%s", ServiceUrl(), serverUrl,
                PrepareQueryString(values));
        // 1. Uri of HTTP request
        URI json = new URI(url);
        // 2. HttpClient Object
        HttpClient httpClient = new DefaultHttpClient();
        // HttpGet object. passed the Uri
        HttpGet httpGet = new HttpGet(json.toASCIIString());
        Log.d("", serverUrl + url);
        try {
            // The response is handed to PrepareOutput inside the try, so it is handled before the
            // finally block releases the connections.
            return PrepareOutput(httpClient.execute(httpGet));
        } finally {
            // Runs whether execute or PrepareOutput returns or throws, so the per-call client is
            // always shut down; exceptions still propagate to the caller.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same flow as the overload above; only the query string is built from separate key and value
     * arrays.
     */
    public  String getServerResult(String serverUrl, String[] keys, String values[]) throws IOException, URISyntaxException {
        String url =  String.format("%s%s%s", ServiceUrl(), serverUrl,
                PrepareQueryString(keys, values));
        // 1. Uri of HTTP request
        URI json = new URI(url);
        // 2. HttpClient Object
        HttpClient httpClient = new DefaultHttpClient();
        // HttpGet object. passed the Uri
        HttpGet httpGet = new HttpGet(json.toASCIIString());
        Log.d("", serverUrl + url);
        try {
            return PrepareOutput(httpClient.execute(httpGet));
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Returns the body for a 200 response, an empty string for any other status, and null when
     * execute or reading throws, because result is only assigned after the try body succeeds.
     */
    public static String HttpGETExecute(String url, Context context) {
        String result = null;
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        // Create HttpGet object. passed the Uri
        HttpGet httpGet = new HttpGet(url.replace(" ",""));
        boolean exception = false;
        try {
            // 'client' object execute method, returns response
            HttpResponse response = client.execute(httpGet);
            Log.i("",url);
            response.setHeader("Content-Type", "application/json");
            // get the status line. Status code and message
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // For any other status, for example 404, the builder stays empty and an empty string
            // is returned.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a multi-line body comes back joined into
                    // one line.
                    builder.append(line);
                }
            }
            result = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            exception = e.toString().contains("SocketTimeoutException");
        } finally {

            if (exception) {
                client.getConnectionManager().shutdown();
            } else {
                client.getConnectionManager().shutdown();
            }


        }
        return result;
    }
}
