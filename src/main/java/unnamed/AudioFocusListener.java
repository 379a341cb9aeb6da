/*
 * Receives focus gain, full loss, and transient losses with a ducking flag.
 */
package unnamed;

public interface AudioFocusListener {
    void onFocusGained();

    void onFocusLost();

    void onDuckChange(boolean duck);
}
