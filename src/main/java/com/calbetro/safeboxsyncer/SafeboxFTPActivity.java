/*
 * Runs an FTP sync screen whose intent extras choose one of three actions. onCreate applies the
 * requested locale and theme, binds the views, loads the stored FTP settings from the default
 * shared preferences into one FtpSettings object, and then calls doActions once. Action 0 shows
 * either a summary of verified settings with a start section or the editable settings form.
 * Actions 1 and 2 start a directory-listing task or a delete/upload/download task and mark the
 * activity busy, so Back is ignored. The static helpers copy form values into ftpSettings and
 * persist them; readSettingsFromViews must run before saveSettings for edits to be stored.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.ftp.FtpDirListTask;
import com.calbetro.safeboxsyncer.ftp.FtpSettings;
import com.calbetro.safeboxsyncer.ftp.PutFilesTask;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SafeboxFTPActivity extends Activity {
    
    EditText    usernameEdit;
    EditText    passwordEdit;
    EditText    hostnameEdit;
    EditText    portEdit;
    EditText    ftpDirEdit;
    RadioGroup  sslUsage;
    RadioGroup  connectionMode;
    
    /**
     * Static, so it can be reached without a reference to the activity; each onCreate replaces it,
     * so it always points at the views of the most recently created instance.
     */
    public static FtpProgressViews progress;

	
    Context context;
    
    // extras
    private int action = 0;
    /**
     * Set true by actions 1 and 2 and false only by action 0; while true, onBackPressed swallows
     * the Back key.
     */
    private boolean busy = false;
    private Bundle extras;

    // load from settings
    FtpSettings ftpSettings;

	private View unsetButton;
	private View settingsLayout;
	private View startSyncLayout;
	private View checkButton;
	private View startButton;
	
	private TextView connectStatus;
    
    @Override
    public void onBackPressed() {
    	// Back finishes the screen with result code 1 only when no task has been started.
    	if (!busy) {
	    	setResult(1);
	    	
	    	super.onBackPressed();
    	}
    }

    /**
     * Action codes are 0 to show the settings or status screen, 1 to list the remote directory
     * named by the "dir" extra, and 2 to run the transfer lists. Any other value does nothing, so
     * the views stay hidden as onCreate left them.
     */
    final void doActions(int action) {
		Logger.log("SafeboxFTPActivity.doActions() action=" + action);
    	
    	switch (action) {
    	case 0:
    		
    		busy = false;

    		if (ftpSettings.verified) {
	    		unsetButton.setVisibility(View.VISIBLE);
	    		settingsLayout.setVisibility(View.GONE);
	    		
	    		// For example, protocol "TLS", user "u" and host "h" give "(TLS:u@h)"; an empty
	    		// protocol drops the prefix and gives "(u@h)".
	    		String lStatusLine = "(" + (TextUtils.isEmpty(ftpSettings.sslProtocol) ? "" : ftpSettings.sslProtocol + ":") + ftpSettings.username + "@" + ftpSettings.host + ")";
	    		connectStatus.setText(lStatusLine);

	    		startSyncLayout.setVisibility(View.VISIBLE);
	    		progress.progressLayout.setVisibility(View.GONE);
	    		
    		} else {
    			unsetButton.setVisibility(View.GONE);
    			settingsLayout.setVisibility(View.VISIBLE);

    			// Unverified settings refill the form, so the user edits the last stored values
    			// rather than empty fields.
    			hostnameEdit.setText(ftpSettings.host);
    			ftpDirEdit.setText(ftpSettings.ftpDir);
    			usernameEdit.setText(ftpSettings.username);
    			passwordEdit.setText(ftpSettings.password);

    			startSyncLayout.setVisibility(View.GONE);
	    		progress.progressLayout.setVisibility(View.GONE);

    			// Throws if sslProtocol is null; onCreate loads it with an empty-string default, so the
    			// no-encryption button is chosen for unknown values.
    			if (ftpSettings.sslProtocol.equals("SSL")) {
        			sslUsage.check(R.id.ssl_usage_ssl);
    			} else if (ftpSettings.sslProtocol.equals("TLS")) {
        			sslUsage.check(R.id.ssl_usage_tls);
    			} else {
        			sslUsage.check(R.id.ssl_usage_no);
    			}
    			
    			// The port is stored as an int (21 when never saved), so it is turned back into
    			// text for the edit field.
    			portEdit.setText(String.valueOf(ftpSettings.port));

    			if (ftpSettings.passiveMode) {
        			connectionMode.check(R.id.connection_mode_passive);
    			} else {
        			connectionMode.check(R.id.connection_mode_active);
    			}
    		}
    		
    		break;
    		
    	case 1:

    		// Busy is set before the task starts; the task receives this activity and a listener
    		// wrapping it for its result.
    		busy = true;
    		
			com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxFTPActivity.getDirContents()");

			// Null when the caller sent no "dir" extra; it is passed to the task unchanged.
			String dir = extras.getString("dir");

			new FtpDirListTask(this, ftpSettings, dir, new FtpDirListListener(this)).execute();
    		
			break;
    			
    	case 2:

    		busy = true;
    		
			com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxFTPActivity.putFiles()");

    		// Any of the three lists is null when its extra is absent; they go to PutFilesTask as
    		// they are.
    		ArrayList<String> filesdelete = extras.getStringArrayList("delete");
    		ArrayList<String> filesupload = extras.getStringArrayList("upload");
    		ArrayList<String> filesdownload = extras.getStringArrayList("download");
    		
    		new PutFilesTask(this, ftpSettings, filesdelete, filesupload, filesdownload, new FtpOperationResultListener(this)).execute();
			
    		break;
    		
    	default:
    		break;
    	}
	}

	// stores the current FTP settings in the default shared preferences
	static void saveSettings(SafeboxFTPActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.context);
		// commit() writes synchronously, so every value is on disk when this method returns.
		prefs.edit().putBoolean("ypsq", activity.ftpSettings.verified).commit();
		prefs.edit().putString("degf", activity.ftpSettings.host).commit();
		prefs.edit().putInt("kuhw", activity.ftpSettings.port).putString("hgqw", activity.ftpSettings.ftpDir).commit();
		prefs.edit().putString("fdod", activity.ftpSettings.sslProtocol).commit();
		prefs.edit().putString("posw", activity.ftpSettings.username).putString("mjtx", activity.ftpSettings.password).commit();
		prefs.edit().putBoolean("ldtw", activity.ftpSettings.passiveMode).commit();
	}

	// copies the values of the input fields into the FTP settings
	static void readSettingsFromViews(SafeboxFTPActivity activity) {
		activity.ftpSettings.host = activity.hostnameEdit.getText().toString();
		// The port field must hold a decimal integer within int range; empty or non-numeric text
		// makes Integer.valueOf throw NumberFormatException before any later field is copied.
		activity.ftpSettings.port = Integer.valueOf(activity.portEdit.getText().toString());
		activity.ftpSettings.ftpDir = activity.ftpDirEdit.getText().toString();
		// An empty directory means the server root.
		if (TextUtils.isEmpty(activity.ftpSettings.ftpDir)) {
			activity.ftpSettings.ftpDir = "/";
		}
		// The working folder is a fixed subfolder of the chosen directory: "/" gives
		// "/mySafeboxPro" and "backup" gives "backup/mySafeboxPro".
		activity.ftpSettings.remoteDir = new File(activity.ftpSettings.ftpDir, "mySafeboxPro").toString();
		activity.ftpSettings.username = activity.usernameEdit.getText().toString();
		activity.ftpSettings.password = activity.passwordEdit.getText().toString();
		// This is the inverse of the mapping in doActions. When no button is checked, the id is -1
		// and the protocol becomes "", which means no encryption.
		int checkedId = activity.sslUsage.getCheckedRadioButtonId();
		if (checkedId == R.id.ssl_usage_ssl) {
			activity.ftpSettings.sslProtocol = "SSL";
		} else if (checkedId == R.id.ssl_usage_tls) {
			activity.ftpSettings.sslProtocol = "TLS";
		} else {
			activity.ftpSettings.sslProtocol = "";
		}
		// Passive only when the passive button is checked; an unchecked group yields active mode.
		activity.ftpSettings.passiveMode = activity.connectionMode.getCheckedRadioButtonId() == R.id.connection_mode_passive;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	context = this;

        Logger.init(context);
    	
        ftpSettings = new FtpSettings();
    	
		com.calbetro.safeboxsyncer.utils.Logger.log(context, "SafeboxFTPActivity.onCreate()");

    	extras = getIntent().getExtras();
    	// Without extras there is no action, so the screen shows an error toast and finishes. The
    	// early return matters because the rest of onCreate reads extras.
    	if (extras == null) {
			com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxFTPActivity.showErrorDialogAndFinish()");
			ErrorToast.showInvalidParameters(context);

			finish();
			return;
    	}
    	
    	// A missing "action" extra falls back to 0, the settings screen.
    	action = extras.getInt("action", 0);
    	
		String language = extras.getString("language");
    	
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is updated before setContentView, so the inflated layout uses strings in the
		// requested language; a missing or empty language restores the device default.
		if (language != null && !TextUtils.isEmpty(language)) {
			conf.locale = new Locale(language);
		} else {
			conf.locale = Locale.getDefault();
		}
		res.updateConfiguration(conf, dm);

		
		// A theme value of 1 or a missing extra picks the light theme, and any other number picks
		// the dark one; it must be set before the layout is inflated.
		int theme = extras.getInt("theme", 1);
        
        context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
    	
        setContentView (R.layout.safebox_ftp);
        
        unsetButton = findViewById(R.id.topbar_unset_button);
        unsetButton.setOnClickListener(new FtpUnsetClickListener(this));

        settingsLayout = findViewById(R.id.settings_layout);
        
    	// input fields
    	usernameEdit = (EditText) findViewById(R.id.username_edit);
    	passwordEdit = (EditText) findViewById(R.id.password_edit);
    	hostnameEdit = (EditText) findViewById(R.id.hostname_edit);
    	portEdit = (EditText) findViewById(R.id.port_edit);
    	ftpDirEdit = (EditText) findViewById(R.id.ftpdir_edit);
    	sslUsage = (RadioGroup) findViewById(R.id.ssl_usage);
    	sslUsage.setOnCheckedChangeListener(new FtpSslCheckedListener(this));
    	connectionMode = (RadioGroup) findViewById(R.id.connection_mode);

    	checkButton = findViewById(R.id.check_button);
        checkButton.setOnClickListener(new FtpCheckClickListener(this));

        startSyncLayout = findViewById(R.id.startsync_layout);
        
        connectStatus = (TextView) findViewById(R.id.connect_status);
        
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new FtpModeClickListener(this));

        progress = new FtpProgressViews(this);

    	progress.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
    	progress.progressTitle = (TextView) findViewById(R.id.progress_title);
    	progress.progressTitleOne = (TextView) findViewById(R.id.progress_title_one);
    	progress.progressTitleAll = (TextView) findViewById(R.id.progress_title_all);
    	progress.progressBarOne = (ProgressBar) findViewById(R.id.progress_bar_one);
    	progress.progressBarAll = (ProgressBar) findViewById(R.id.progress_bar_all);
    	
    	// All sections start hidden; doActions then reveals only the ones that the action and the
    	// verified flag call for.
    	unsetButton.setVisibility(View.GONE);
   		settingsLayout.setVisibility(View.GONE);
   		startSyncLayout.setVisibility(View.GONE);
		progress.progressLayout.setVisibility(View.GONE);

		// Defaults when nothing was saved: unverified, empty host and credentials, port 21,
		// directory "/", no SSL, passive mode.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ftpSettings.verified = prefs.getBoolean("ypsq", false);
        ftpSettings.host = prefs.getString("degf", "");
        ftpSettings.port = prefs.getInt("kuhw", 21);
        ftpSettings.ftpDir = prefs.getString("hgqw", "/");
        // remoteDir is not stored, so it is derived here the same way readSettingsFromViews
        // derives it.
        ftpSettings.remoteDir = new File(ftpSettings.ftpDir, "mySafeboxPro").toString();
        ftpSettings.username = prefs.getString("posw", "");
        ftpSettings.password = prefs.getString("mjtx", "");
        ftpSettings.sslProtocol = prefs.getString("fdod", "");
        ftpSettings.passiveMode = prefs.getBoolean("ldtw", true);
		
        // Runs last because every action needs the bound views and the loaded settings.
        doActions(action);
    }
    
	@Override
    protected void onResume() {
        super.onResume();  

		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxFTPActivity.onResume()");
    }
}
