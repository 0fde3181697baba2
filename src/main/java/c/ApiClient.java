/*
 * Builds HTTP connections to one fixed address. create reads that address from the status_api_url
 * string resource through the application singleton, so it must run after the application's
 * onCreate has set that instance. open makes a new, unconnected HttpURLConnection on every call.
 */
package c;

import com.syvirex.games.interactive.public_name_App;
import com.syvirex.games.naticode.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {

    private final String url;

    private ApiClient(String url) {
        this.url = url;
    }

    /** 状态接口的地址取自应用设置 status_api_url */
    public static ApiClient create() {
        return new ApiClient(public_name_App.getInstance().getString(R.string.status_api_url));
    }

    public HttpURLConnection open() throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
