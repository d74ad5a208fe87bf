/*
 * Handles the top-bar back icon on the Drive account screen: gives haptic feedback, then runs the
 * activity's own back handling, which reports whether the link state changed.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class BackClickListener implements View.OnClickListener {
    BackClickListener(SafeboxAuthGoogledriveActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Haptics.vibrate(activity.context);
        activity.onBackPressed();
    }

    final SafeboxAuthGoogledriveActivity activity;
}
