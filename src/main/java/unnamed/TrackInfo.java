/*
 * Plays one radio stream and follows its song titles at the same time. play starts an asynchronous
 * MediaPlayer preparation, plus a daemon thread that opens a second HTTP connection to the same
 * address asking for ICY metadata. That thread skips the audio bytes, parses each title block,
 * keeps the latest title as metadata and posts each change to the main thread. Player callbacks
 * reach the same listener, so setListener must come before play. release stops both the player and
 * the reader through a shared flag and the stored connection.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays one stream with MediaPlayer and reads its ICY titles ("StreamTitle='Artist - Song';",
 * sent every icy-metaint bytes) on a thread of its own. The listener hears on the main thread.
 */
public class TrackInfo {

    public interface Listener {
        void onError();

        void onMetadata(Metadata metadata);

        void onPlaying();

        void onComplete();
    }

    public static class Metadata {
        public String song;
        public String artist;
        public String coverUrl;
    }

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile MediaPlayer mediaPlayer;
    private Listener listener;
    /**
     * Written by the reader thread and read by any caller, hence volatile.
     */
    private volatile Metadata metadata;
    private volatile HttpURLConnection connection;
    private volatile boolean released;

    public TrackInfo(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void play(String uri) throws IOException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // Preparation is asynchronous, so onPlaying fires when it ends, not when play returns.
        mediaPlayer.setOnPreparedListener(player -> listener.onPlaying());
        // Returning true marks the error as handled, so MediaPlayer does not follow it with a
        // completion call.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            listener.onError();
            return true;
        });
        mediaPlayer.setOnCompletionListener(player -> listener.onComplete());
        mediaPlayer.setDataSource(context, android.net.Uri.parse(uri));
        mediaPlayer.prepareAsync();
        // As a daemon, the reader does not keep the process alive if release is never called.
        Thread reader = new Thread(() -> readTitles(uri), "icy-metadata");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && !released && mediaPlayer.isPlaying();
        } catch (IllegalStateException error) {
            return false;
        }
    }

    /**
     * Needs play to have run first; before that the player field is null.
     */
    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void release() {
        // The flag is set first so that the reader loop and any title already posted stop
        // reporting. Disconnecting then breaks a reader blocked on the socket.
        released = true;
        if (mediaPlayer != null) mediaPlayer.release();
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    private void readTitles(String uri) {
        try {
            HttpURLConnection current = (HttpURLConnection) new URL(uri).openConnection();
            connection = current;
            current.setRequestProperty("Icy-MetaData", "1");
            current.setConnectTimeout(10000);
            current.setReadTimeout(30000);
            // A server that sends no icy-metaint header gives 0; the thread then ends without
            // reading, and no title is ever set.
            int metaInt = current.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) return;
            DataInputStream in = new DataInputStream(current.getInputStream());
            byte[] audio = new byte[metaInt];
            String lastTitle = null;
            while (!released) {
                in.readFully(audio);
                // The byte after each audio block gives the metadata length in units of 16, so a
                // byte of 3 means 48 bytes follow. At end of stream read returns -1, which becomes
                // -16 and ends the loop; a length of 0 gives an empty block that cannot match.
                int length = in.read() * 16;
                if (length < 0) break;
                byte[] block = new byte[length];
                in.readFully(block);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                // Only a title that differs from the last one is parsed and reported, so repeated
                // blocks cause no callbacks.
                if (matcher.find() && !matcher.group(1).equals(lastTitle)) {
                    lastTitle = matcher.group(1);
                    Metadata title = parse(lastTitle);
                    metadata = title;
                    mainHandler.post(() -> {
                        // Checked again on the main thread, because release may run between
                        // posting and running.
                        if (!released) listener.onMetadata(title);
                    });
                }
            }
        } catch (IOException error) {
            // After release, the exception comes from the forced disconnect and is not printed.
            if (!released) error.printStackTrace();
        } finally {
            // The connection is closed however the loop ended, including the early return when
            // there is no header.
            HttpURLConnection current = connection;
            if (current != null) current.disconnect();
        }
    }

    /** "Artist - Song" gives both; a title without " - " is the song alone. */
    private static Metadata parse(String title) {
        Metadata metadata = new Metadata();
        // For "A - B - C", the first " - " splits it into artist "A" and song "B - C". A separator
        // at position 0 counts as none, so the whole trimmed title becomes the song.
        int dash = title.indexOf(" - ");
        metadata.artist = dash > 0 ? title.substring(0, dash).trim() : null;
        metadata.song = (dash > 0 ? title.substring(dash + 3) : title).trim();
        return metadata;
    }
}
