/* Stand-in for Firebase JobDispatcher (not served here): only the members this app calls. */
package com.firebase.jobdispatcher;

/** The job being run. */
public class JobParameters {
}
