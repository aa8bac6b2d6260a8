package cyrebex.ccsvm.ServiceCall.Executor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;

/**
 * Shared by the executors: the service address, the request path and query, and the reply text.
 * IsSuccess is true once a call got a 200 reply.
 */
public class Executor {

    public static boolean IsSuccess = false;

    /**
     * The service address, ending in a slash, from the system property ccsvm.service.url.
     */
    public static String ServiceUrl() {
        return System.getProperty("ccsvm.service.url", "http://203.0.113.10/app/CCR/CCSdisplayService.svc/");
    }

    /**
     * The values as path segments: {"a", "b c"} gives "/a/b%20c".
     */
    public static String PrepareQueryString(String[] values) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append("/").append(URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
        }
        return builder.toString();
    }

    /**
     * The keys and values as a query string: {"a"}, {"1"} gives "?a=1".
     */
    public static String PrepareQueryString(String[] keys, String[] values) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            builder.append(i == 0 ? "?" : "&").append(URLEncoder.encode(keys[i], "UTF-8"))
                    .append("=").append(URLEncoder.encode(values[i], "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * The body text of a 200 reply, else "".
     */
    public static String PrepareOutput(HttpResponse response) throws IOException {
        IsSuccess = response.getStatusLine().getStatusCode() == 200;
        return IsSuccess ? ReadAll(response.getEntity().getContent()) : "";
    }

    public static String PrepareOutput(HttpURLConnection connection) throws IOException {
        try {
            IsSuccess = connection.getResponseCode() == 200;
            return IsSuccess ? ReadAll(connection.getInputStream()) : "";
        } finally {
            connection.disconnect();
        }
    }

    private static String ReadAll(InputStream content) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }
}
