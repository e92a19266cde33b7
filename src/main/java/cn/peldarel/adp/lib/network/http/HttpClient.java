/*
 * Performs one blocking form POST per call. It lets the optional switcher choose the URL,
 * URL-encodes each parameter as UTF-8 (byte arrays Base64 first), writes the form, and reads the
 * whole body from the input or error stream into a new HttpContext. A process-wide CookieManager
 * stores cookies; when the switcher changed the URL, the original URL's cookies are sent by hand
 * and the reply's cookies are filed under it. Every exception becomes error text, so callers
 * always get a context and the switcher always hears back.
 */
package cn.peldarel.adp.lib.network.http;

import android.util.Base64;

import cn.peldarel.adp.framework.client.HostSwitcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a message's parameters as a form (byte arrays base64-encoded) on HttpURLConnection, keeping
 * the server's session cookies. The switcher may swap the host first, and is told the result.
 */
public class HttpClient {

    static {
        // Installs a cookie store only when none is set, so an existing one is kept;
        // HttpURLConnection then sends and stores cookies by request URL.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public static HttpContext post(String url, Map<String, Object> params, HostSwitcher switcher) {
        HttpContext context = new HttpContext(switcher != null ? switcher.switchUrl(url) : url);
        // a request switched to another host carries and keeps the cookies of the host it was meant for
        boolean switched = !url.equals(context.getRequest().getUrl());
        CookieHandler cookies = CookieHandler.getDefault();
        HttpContext.Response response = context.getResponse();
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object value = e.getValue();
                // Values must be String or byte[], as HttpMessage stores them; any other type
                // fails the cast, and the catch records it as the error.
                String text = value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : (String) value;
                // Example: a = "x y" and b = "1" give the form a=x+y&b=1.
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(text, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(context.getRequest().getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (switched) {
                // Asks the cookie store what it would send to the intended URL, since automatic
                // handling only covers the switched URL.
                List<String> meant = cookies.get(URI.create(url), new HashMap<String, List<String>>()).get("Cookie");
                if (meant != null && !meant.isEmpty()) {
                    conn.setRequestProperty("Cookie", String.join("; ", meant));
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            response.statusCode = conn.getResponseCode();
            if (switched) {
                // Files the reply's Set-Cookie headers under the intended URL, so later unswitched
                // requests carry them too.
                cookies.put(URI.create(url), conn.getHeaderFields());
            }
            // Codes of 400 and above read the error stream, which may be null; the body is then
            // empty.
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                // Stops when read returns -1 at end of stream, or 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            response.body = body.toByteArray();
            // Any code other than 200, such as 201 or 204, counts as failure, while its body is
            // still kept.
            if (response.statusCode != 200) {
                response.error = "HTTP " + response.statusCode;
            }
            conn.disconnect();
        } catch (Exception e) {
            // After an exception the status stays as read, or 0, and the body may remain null.
            response.error = e.toString();
        }
        if (switcher != null) {
            // Called after failures too, so the switcher learns every outcome.
            switcher.onHttpResult(context);
        }
        return context;
    }
}
