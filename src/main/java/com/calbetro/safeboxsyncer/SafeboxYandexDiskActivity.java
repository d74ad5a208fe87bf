/*
 * Builds its screen from the launching intent's extras: the language and theme extras set the
 * locale and theme before the layout is inflated, the progress views are wired into the static
 * holder and hidden, and the "action" extra picks one Yandex Disk task. Each task reports to a
 * listener that sets the result and finishes, so the screen closes itself when the task ends.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.utils.Logger;
import com.calbetro.safeboxsyncer.yandexdisk.GetDirContentTask;
import com.calbetro.safeboxsyncer.yandexdisk.PutFilesTask;

import java.util.Locale;

/**
 * Lists the remote folder (action 1) or transfers files (action 2) on Yandex Disk, with the OAuth
 * token that SafeboxYandexDiskAuthActivity stored.
 */
public class SafeboxYandexDiskActivity extends Activity {

	/** Holds the progress views; the fields are public and filled in after construction. */
	public static final class ProgressViews {
		public LinearLayout progressLayout;
		public TextView statusText;
		public ProgressBar fileProgressBar;
		public TextView totalProgressText;
		public ProgressBar totalProgressBar;
	}

	/**
	 * Static so that the transfer task can reach the progress views; each onCreate replaces it.
	 */
	public static ProgressViews progressViews;

	/**
	 * Set to this in onCreate and passed to Logger and to the tasks.
	 */
	Context context;
	private Bundle extras;
	/**
	 * True while a listing or transfer task runs; back presses are ignored while it is set.
	 */
	private boolean busy = false;

	@Override
	public void onBackPressed() {
		if (!busy) {
			// Backing out returns result code 1, the same code the transfer listener uses for a
			// failed run.
			setResult(1);
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Logger.init(context);
		Logger.log(context, "SafeboxYandexDiskActivity.onCreate()");

		extras = getIntent().getExtras();
		// Without extras there is nothing to run, so an error toast is shown and the activity
		// finishes; the return keeps the rest of onCreate from reading null extras.
		if (extras == null) {
			Logger.log("SafeboxYandexDiskActivity.showErrorDialogAndFinish()");
			ErrorToast.showInvalidParameters(context);
			finish();
			return;
		}

		String language = extras.getString("language");
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// A missing or empty language falls back to the device default; for example "de" makes
		// resource lookups use the German locale.
		if (language != null && !TextUtils.isEmpty(language)) {
			conf.locale = new Locale(language);
		} else {
			conf.locale = Locale.getDefault();
		}
		// Must run before setContentView so that the layout is inflated with the chosen locale's
		// strings.
		res.updateConfiguration(conf, dm);
		// Theme 1, also the default when the extra is absent, picks the light theme and any other
		// value the dark one; it is set before setContentView so that the inflated views take its
		// styles.
		context.setTheme(extras.getInt("theme", 1) == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
		setContentView(R.layout.safebox_yandex_disk);

		progressViews = new ProgressViews();
		progressViews.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressViews.statusText = (TextView) findViewById(R.id.progress_title);
		progressViews.fileProgressBar = (ProgressBar) findViewById(R.id.progress_bar_one);
		progressViews.totalProgressText = (TextView) findViewById(R.id.progress_title_all);
		progressViews.totalProgressBar = (ProgressBar) findViewById(R.id.progress_bar_all);
		progressViews.progressLayout.setVisibility(View.GONE);

		// A missing token reads as the empty string and is passed on as is.
		String token = PreferenceManager.getDefaultSharedPreferences(context).getString("pdhf", "");
		// Action 0, the default for a missing extra, and any value other than 1 or 2 start
		// nothing, which leaves the screen open with busy still false.
		switch (extras.getInt("action", 0)) {
		case 1:
			// Set before the task starts, so a back press during the run is ignored; the listener
			// then finishes the activity.
			busy = true;
			new GetDirContentTask(context, token, extras.getString("dir"), new YandexDiskContentsListener(this)).execute();
			break;
		case 2:
			busy = true;
			// The three lists come from the delete, upload and download extras, and any of them is
			// null when the caller left it out.
			new PutFilesTask(context, token, extras.getStringArrayList("delete"), extras.getStringArrayList("upload"),
					extras.getStringArrayList("download"), new YandexDiskResultListener(this)).execute();
			break;
		default:
			break;
		}
	}
}
