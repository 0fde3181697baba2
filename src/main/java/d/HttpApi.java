/*
 * Sends the parameters as a JSON POST to the ApiClient address and hands the parsed reply to a
 * NetCallback. The work runs on one static single-thread executor, so requests from every HttpApi
 * instance queue and run one at a time. Results and errors are posted to the main looper, so
 * callbacks always run on the UI thread.
 */
package d;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.syvirex.games.netUtils.nethelper.NetCallback;

import c.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpApi {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final ApiClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpApi(ApiClient client) {
        this.client = client;
    }

    /** 在子线程 POST 参数 (JSON)，在主线程回调结果 */
    public <T> void request(Map<String, Object> params, NetCallback<T> callback) {
        EXECUTOR.execute(() -> {
            // Stays -1 when the failure comes before a status line, for example a refused
            // connection, so OnFail then receives -1 rather than an HTTP code.
            int code = -1;
            try {
                HttpURLConnection connection = client.open();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // Any status other than 200, including other 2xx codes, takes the fail path with
                // that code. For example, a 404 reply ends as fail("HTTP 404 Not Found", 404).
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                }
                T result;
                try (InputStream in = connection.getInputStream()) {
                    // Parses into the callback's declared type, so a reply whose shape does not
                    // fit surfaces as an exception in the catch below.
                    result = JSON.parseObject(in, callback.getType());
                }
                mainHandler.post(() -> callback.success(result));
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                String error = String.valueOf(e.getMessage());
                // Copied into an effectively final local so the posted lambda can capture it.
                int failCode = code;
                mainHandler.post(() -> callback.fail(error, failCode));
            }
        });
    }
}
