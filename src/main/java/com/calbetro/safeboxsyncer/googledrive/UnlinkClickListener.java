/*
 * Unlinks from the unlink button: clears the stored Drive authorization, then switches the screen
 * to not linked, which records the change for OK and back.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class UnlinkClickListener implements View.OnClickListener {
    UnlinkClickListener(SafeboxAuthGoogledriveActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Haptics.vibrate(activity.context);

        activity.driveExchange.clearAuth();
        
        activity.showNotLinked();
    }

    final SafeboxAuthGoogledriveActivity activity;
}
