/*
 * Static helpers that open an HttpURLConnection for GET or POST on a URL joined from the base URL,
 * a path and an optional query string, and return what the inherited PrepareOutput produces from
 * that connection. Every overload except the path-only GET first resets the shared IsSuccess flag
 * to false. The POST variants carry parameters only in the query string and write no body here.
 */
package cyrebex.ccsvm.ServiceCall.Executor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLExecutor extends Executor {

    public static String getHttpURLConnectionGetReplay(String serverUrl, String[] keys, String[] values) throws IOException {
        // Reset before the request so a true value left by an earlier call does not carry over
        // into this one.
        IsSuccess = false;
        String url =  String.format("%s%s%s", ServiceUrl(), serverUrl,
                PrepareQueryString(keys, values));
        URL json = new URL(url);
        HttpURLConnection jc = (HttpURLConnection) json.openConnection();
        jc.setRequestMethod("GET");
        // openConnection does not contact the server; the request is only sent when the connection
        // is first used.
        return PrepareOutput(jc);
    }

    public static String getHttpURLConnectionGetReplay(String serverUrl, String[] values) throws IOException {
        IsSuccess = false;
        String url =  String.format("%s%s%s", ServiceUrl(), serverUrl,
                PrepareQueryString(values));
        URL json = new URL(url);
        HttpURLConnection jc = (HttpURLConnection) json.openConnection();
        jc.setRequestMethod("GET");
        return PrepareOutput(jc);
    }
    /**
     * Unlike the other overloads, this one leaves IsSuccess as it was.
     */
    public static String getHttpURLConnectionGetReplay(String serverUrl) throws IOException {
        String url =  String.format("%s%s", ServiceUrl(), serverUrl);
        URL json = new URL(url);
        HttpURLConnection jc = (HttpURLConnection) json.openConnection();
        jc.setRequestMethod("GET");
        return PrepareOutput(jc);
    }

    public static String getHttpURLConnectionPostReplay(String serverUrl) throws IOException {
        IsSuccess = false;
        String url =  String.format("%s%s", ServiceUrl(), serverUrl);
        URL json = new URL(url);
        HttpURLConnection jc = (HttpURLConnection) json.openConnection();
        jc.setRequestMethod("POST");
        // Marks the connection for output, but nothing is written to its stream here.
        jc.setDoOutput(true);
        return PrepareOutput(jc);
    }

    public static String getHttpURLConnectionPostReplay(String serverUrl, String[] keys, String[] values) throws IOException {
        IsSuccess = false;
        String url =  String.format("%s%s%s", ServiceUrl(), serverUrl,
                PrepareQueryString(keys, values));
        URL json = new URL(url);
        HttpURLConnection jc = (HttpURLConnection) json.openConnection();
        jc.setRequestMethod("POST");
        jc.setDoOutput(true);
        return PrepareOutput(jc);
    }
}
