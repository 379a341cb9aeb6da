package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared background executors: one ordered thread for disk and lookups, a pool for streams. */
public class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    /**
     * One thread, so disk and lookup tasks never overlap and run in the order they were submitted.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * At most three tasks run at once; further ones wait in the queue.
     */
    private final ExecutorService networkExecutor = Executors.newFixedThreadPool(3);

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor ioExecutor() {
        return ioExecutor;
    }

    public Executor networkExecutor() {
        return networkExecutor;
    }
}
