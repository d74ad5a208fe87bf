/*
 * Builds each listed screen, cloud and auth alike, with an empty Intent, and checks that creation
 * alone finishes it and shows the toast whose toast_title reads the invalid_parameters string.
 * ShadowToast is reset before each screen so the latest toast belongs to that screen. The class
 * name is passed as the assertion message, so a failure names the screen that stayed open.
 */
package com.calbetro.safeboxsyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calbetro.safeboxsyncer.dropbox.SafeboxAuthDropboxActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensWithoutExtrasTest {

	@Test
	public void everyScreenStartedWithoutExtrasShowsTheInvalidParametersToastAndFinishes() {
		for (Class<? extends Activity> screen : Arrays.asList(SafeboxFTPActivity.class, SafeboxDropboxActivity.class,
				SafeboxAuthDropboxActivity.class, SafeboxBoxcomActivity.class,
				com.calbetro.safeboxsyncer.boxcom.SafeboxAuthBoxcomActivity.class, SafeboxGoogleDriveActivity.class,
				com.calbetro.safeboxsyncer.googledrive.SafeboxAuthGoogledriveActivity.class, SafeboxYandexDiskActivity.class)) {
			ShadowToast.reset();
			Activity activity = Robolectric.buildActivity(screen, new Intent()).create().get();
			assertTrue(screen.getName(), activity.isFinishing());
			assertEquals(activity.getString(R.string.invalid_parameters),
					((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title)).getText().toString());
		}
	}
}
