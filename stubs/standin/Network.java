// Stand-in support shared by the ad network stand-ins under stubs/; it is part of no SDK.
package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** Answers ad requests later on the main looper, as the ad networks do on a device. */
public final class Network {

    /** How long a shown full-screen ad stays on screen before it reports closing. */
    public static final long SHOWN_MILLIS = 5000;

    private Network() {
    }

    public static boolean connected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A request is filled when the device reports an active connection and fails when it does not. */
    public static void load(final Context context, final Runnable filled, final Runnable failed) {
        post(() -> (connected(context) ? filled : failed).run(), 0);
    }

    /** A shown ad reports opened, then closed once it has been on screen for SHOWN_MILLIS. */
    public static void show(Runnable opened, Runnable closed) {
        post(opened, 0);
        post(closed, SHOWN_MILLIS);
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
