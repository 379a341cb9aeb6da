/* Stand-in for Firebase JobDispatcher (not served here): only the members this app calls. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Each start of the service runs one job; a job whose onStartJob returns false has no work left
 * and ends at once, stopping the service.
 */
public abstract class JobService extends Service {

    /**
     * onBind gives null here; the library's JobService returns a binder.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!onStartJob(new JobParameters())) stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
