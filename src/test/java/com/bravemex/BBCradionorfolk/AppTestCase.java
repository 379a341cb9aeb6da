package com.bravemex.BBCradionorfolk;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.bravemex.BBCradionorfolk.stream.service.YPYStreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.AdditionalAnswers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppExecutors;
import unnamed.ConfigRepository;
import unnamed.PlaybackManager;

/**
 * Shared ground of the tests: a fresh ConfigRepository, streams that MediaPlayer can prepare, the
 * stand-in server of stubs/server on localhost:8089, and the service that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected YPYStreamService service;
    protected volatile ShadowMediaPlayer mediaPlayer;
    private int startId;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Releases the singleton so each test starts with nothing left from the one before.
        ConfigRepository.getInstance(app).release();
        // Every source gets a 600000 ms (ten minute) duration and no preparation delay, so
        // MediaPlayer can prepare any stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Records the shadow of the newest player, so waitForPreparing sees the one the service
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
    }

    /** Ends the playback that a test started, so that no player outlives it. */
    @After
    public void tearDownPlayback() throws Exception {
        // The service is built by hand in deliverServiceIntents, so nothing else ends it.
        if (service != null) service.onDestroy();
        // A marker task on each executor: once the single io thread runs it, all earlier io work
        // is done; the pool only proves one of its three threads got there.
        for (Executor executor : new Executor[]{AppExecutors.getInstance().ioExecutor(), AppExecutors.getInstance().networkExecutor()}) {
            CountDownLatch done = new CountDownLatch(1);
            executor.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
        // Cleared last, after the background work that could set it has drained.
        PlaybackManager.getInstance().clearSession();
    }

    /** Loads the configuration from the assets, with each pair of old and new text replaced in them. */
    protected ConfigRepository loadConfig(String... edits) throws Exception {
        AssetManager real = app.getAssets();
        // Every call goes to the real assets except open, which returns the edited text.
        AssetManager assets = mock(AssetManager.class, AdditionalAnswers.delegatesTo(real));
        doAnswer(call -> {
            String json = read(real.open(call.getArgument(0)));
            // Edits are old/new pairs applied to every opened asset; an odd count throws
            // ArrayIndexOutOfBoundsException on the last.
            for (int i = 0; i < edits.length; i += 2) json = json.replace(edits[i], edits[i + 1]);
            return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        }).when(assets).open(anyString());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // The singleton is fetched with app; only this load reads through the edited assets.
        ConfigRepository repository = ConfigRepository.getInstance(app);
        repository.loadConfig(context);
        return repository;
    }

    protected static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // \A matches only the start of input, so next() returns the whole stream; an empty
            // stream throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms make the ten seconds; the looper is idled each round so posted work
        // runs.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle so work posted during the final round runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** Waits for a new MediaPlayer to be preparing its stream, with its listeners set. */
    protected void waitForPreparing() throws InterruptedException {
        // Delivers intents on every check, since work run in the last idle may have started the
        // service.
        waitFor(() -> deliverServiceIntents() != null && mediaPlayer != null
                && mediaPlayer.getState() == ShadowMediaPlayer.State.PREPARING);
    }

    /** Hands the service intents that the app started to the stream service, as Android would. */
    protected YPYStreamService deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that stopped itself is replaced, as Android creates a new one for the next
            // start.
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                service = Robolectric.buildService(YPYStreamService.class).create().get();
            }
            // Each start gets a new, increasing id, as stopSelf(int) expects.
            service.onStartCommand(intent, 0, ++startId);
        }
        return service;
    }

    /** Sends the stream service a command, as the app's screens do. */
    protected void command(String action) {
        app.startService(new Intent(app, YPYStreamService.class).setAction(app.getPackageName() + action));
        deliverServiceIntents();
    }

    /** The KEY_ACTION of every player broadcast so far. */
    protected List<String> playerActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only the player broadcast action is collected; other broadcasts are skipped.
            if ((app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER").equals(intent.getAction())) {
                actions.add(intent.getStringExtra("KEY_ACTION"));
            }
        }
        return actions;
    }
}
