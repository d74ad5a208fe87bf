/*
 * Closes the Drive account screen from the OK button, setting RESULT_OK only when the link state
 * differs from the one first shown, so the caller learns whether it changed.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.app.Activity;
import android.view.View;

import com.calbetro.feedback.Haptics;

final class OkClickListener implements View.OnClickListener {
    OkClickListener(SafeboxAuthGoogledriveActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Haptics.vibrate(activity.context);

        if (activity.initialLinked != activity.currentLinked) {
            activity.setResult(Activity.RESULT_OK);
        }
        
        activity.finish();
    }

    final SafeboxAuthGoogledriveActivity activity;
}
