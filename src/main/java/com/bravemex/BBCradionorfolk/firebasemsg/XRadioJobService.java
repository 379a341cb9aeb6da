/*
 * Job service whose jobs end at once: onStartJob reports no pending work, and onStopJob asks for
 * no rescheduling.
 */
package com.bravemex.BBCradionorfolk.firebasemsg;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class XRadioJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
