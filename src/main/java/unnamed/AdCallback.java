package unnamed;

/** Runs once when an ad is closed, fails or is not shown at all. */
public interface AdCallback {
    /**
     * Callers go on from here whatever the ad did.
     */
    void onFinish();
}
