package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** A source of banner and interstitial ads, with the unit ids and test device it was made with. */
public abstract class AdProvider {

    protected final Context context;
    protected final String name;
    protected final String bannerUnitId;
    protected final String testDeviceId;
    protected final String interstitialUnitId;
    /**
     * Tied to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public AdProvider(Context context, String name, String bannerUnitId, String testDeviceId, String interstitialUnitId) {
        this.context = context;
        this.name = name;
        this.bannerUnitId = bannerUnitId;
        this.testDeviceId = testDeviceId;
        this.interstitialUnitId = interstitialUnitId;
    }

    /** Cancels the tasks still pending on the handler. */
    public void destroy() {
        // A null token removes every pending callback and message.
        handler.removeCallbacksAndMessages(null);
    }

    public abstract void onResume();

    public abstract void showBanner(ViewGroup container, boolean isEnable);

    public abstract void showInterstitial(Activity activity, boolean isEnable, AdCallback callback);

    public abstract void showLoopInterstitial(Activity activity, AdCallback callback);
}
