/*
 * Wraps the system audio manager so that a player can ask for lasting focus on the music stream,
 * give it back, and hear focus changes as four listener calls. The helper is itself the change
 * callback that it registers. The same instance must therefore be used both to request and to
 * abandon focus, because the manager matches the two calls by that listener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/** Asks the system for audio focus for the music stream and reports its changes to a listener. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * True only when the request returns GRANTED; any other result gives false.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss reports onDuckChange(false) and a can-duck loss reports
        // onDuckChange(true); any other change, such as a transient gain, calls nothing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.onFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onDuckChange(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onDuckChange(true);
                break;
        }
    }
}
