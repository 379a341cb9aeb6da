package unnamed;

import com.bravemex.BBCradionorfolk.model.RadioModel;

import java.util.ArrayList;

/**
 * The playback session shared by the screens and the stream service: the playlist and its current
 * radio, the live player, the loading flag and the last stream title.
 */
public class PlaybackManager {

    private static final PlaybackManager INSTANCE = new PlaybackManager();

    private ArrayList<RadioModel> playlist;
    private RadioModel currentRadio;
    /**
     * Volatile so a write from one thread is seen by others at once; playlist and currentRadio
     * have no such guarantee.
     */
    private volatile TrackInfo trackInfo;
    private volatile TrackInfo.Metadata metadata;
    private volatile boolean loading;

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<RadioModel> playlist) {
        // Kept by reference, so later changes to the caller's list show here.
        this.playlist = playlist;
    }

    /** Makes the radio current; returns false for no radio. */
    public boolean setCurrentRadio(RadioModel radio) {
        // A null radio leaves the current one unchanged.
        if (radio == null) return false;
        currentRadio = radio;
        return true;
    }

    public RadioModel getCurrentRadio() {
        return currentRadio;
    }

    /** The radio to play next: the one that the last setCurrentRadio chose. */
    public RadioModel getNextRadio() {
        return currentRadio;
    }

    /** Steps one place back in the playlist, from the first radio to the last, and makes it current. */
    public RadioModel getPreviousRadio() {
        int size = playlist != null ? playlist.size() : 0;
        if (size == 0) return null;
        // A radio not in the list (index -1) and the first one both wrap to the last; e.g. size 5,
        // index 0 gives index 4.
        int index = playlist.indexOf(currentRadio);
        currentRadio = playlist.get(index > 0 ? index - 1 : size - 1);
        return currentRadio;
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public boolean hasActivePlayer() {
        // True as soon as a player is set, even while it prepares or is paused.
        return trackInfo != null;
    }

    public boolean isPlaying() {
        return trackInfo != null && trackInfo.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** A radio is chosen and no stream is loading. */
    public boolean canTogglePlayback() {
        return currentRadio != null && !loading;
    }

    public TrackInfo.Metadata getCurrentTrack() {
        return metadata;
    }

    public void setMetadata(TrackInfo.Metadata metadata) {
        this.metadata = metadata;
    }

    /** Forgets the player and its title. */
    public void releaseTrack() {
        trackInfo = null;
        metadata = null;
    }

    /** Ends the session's playback; the playlist and radio stay for a later start. */
    public void clearSession() {
        releaseTrack();
        loading = false;
    }
}
