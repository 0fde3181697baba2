/*
 * Broadcast receiver that, on each broadcast, asks ConnectivityManager for the active network. It
 * passes that network's type name, or a fixed no-network text, to one registered callback.
 */
package h;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {

    public interface Callback {
        void callBack(String netWorkState);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a callback the broadcast is dropped, so the callback should be set before the
        // receiver is registered.
        if (callback == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so a Wi-Fi link that is still
        // connecting reports the no-network text.
        callback.callBack(info != null && info.isConnected() ? info.getTypeName() : "当前无网络连接");
    }
}
