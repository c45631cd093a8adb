// Stand-in for Google Play services (com.google.android.gms), which cannot run here: answers
// "available" unless a test sets another answer. See README, "Stand-ins".
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int answer = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Tests only: the result every later check gives, e.g. ConnectionResult.SERVICE_MISSING. */
    public static void setAnswerForTest(int result) {
        answer = result;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return answer;
    }
}
