/*
 * Opens the account picker from the link button after haptic feedback; the chosen account comes
 * back through the activity's onActivityResult with request code 1.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class LinkClickListener implements View.OnClickListener {
    LinkClickListener(SafeboxAuthGoogledriveActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Haptics.vibrate(activity.context);
        // request code 1 is handled as the account picker result
        activity.startActivityForResult(activity.driveExchange.getAuthorizationIntent(), 1);
    }

    final SafeboxAuthGoogledriveActivity activity;
}
