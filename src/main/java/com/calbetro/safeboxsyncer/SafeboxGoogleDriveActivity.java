/*
 * Runs a Google Drive sync screen: onCreate checks the extras, applies locale and theme, binds the
 * views, creates an OAuth2 credential for the full Drive scope, reads the stored account name and
 * calls doActions. An empty account name means the screen is not linked. Action 0 shows the
 * not-linked or linked state, starting an account-info task when linked; actions 1 and 2 build a
 * Drive service for the stored account and start a listing or a transfer task, marking the
 * activity busy. onActivityResult handles request code 1 by storing the chosen account and
 * redrawing, and request code 2 by clearing the stored account on a non-OK result. The Drive
 * service and the progress views are static, so they are shared beyond one instance.
 */
package com.calbetro.safeboxsyncer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.googledrive.GetDirContentTask;
import com.calbetro.safeboxsyncer.googledrive.GoogleDriveHelper;
import com.calbetro.safeboxsyncer.googledrive.GoogleDrivePutFilesTask;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/*
 * Activity params:
 * 
 * COMMON:
 * action: int
 * language: String
 * theme: int
 * remote file/folder name: String
 * file names to delete: ArrayList<String>
 * file names to upload: ArrayList<String>
 * file names to download: ArrayList<String>
 */


public class SafeboxGoogleDriveActivity extends Activity {
	
	
	private ProgressBar progressBar;

	/**
	 * Replaced on every onCreate, so it refers to the views of the newest instance.
	 */
	public static GoogleDriveProgressViews progress;

	private ImageButton unlinkButton;
	private LinearLayout linkButton;
	private LinearLayout startButton;
	private TextView connectStatus;
	private Context context;
	
	private int action = 0;
	
	private boolean busy = false;
	
	// extras
	private Bundle extras;

	/**
	 * Assigned in onCreate; doActions and onActivityResult set its selected account before each
	 * service build.
	 */
	GoogleAccountCredential credential = null;
	/**
	 * An empty string is the not-linked state that doActions(0) checks.
	 */
	String accountName = "";
	
	/**
	 * Static and rebuilt whenever an account is applied, so it always reflects the most recent
	 * selection made by any instance.
	 */
	static Drive driveService = null;

	@Override
    public void onBackPressed() {
    	// While a listing or transfer task runs, Back is ignored; otherwise result code 1 is
    	// returned.
    	if (!busy) {
	    	setResult(1);
	    	
	    	super.onBackPressed();
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	context = this;

        Logger.init(context);
    	
		com.calbetro.safeboxsyncer.utils.Logger.log(context, "SafeboxGoogleDriveActivity.onCreate()");
    	
    	extras = getIntent().getExtras();
    	// Without extras there is no action to run, so the screen reports invalid parameters and
    	// finishes before any view is bound.
    	if (extras == null) {
			com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.showErrorDialogAndFinish()");
			ErrorToast.showInvalidParameters(context);

			finish();
			return;
    	}
    	
    	action = extras.getInt("action", 0);

    	String language = extras.getString("language");
    	
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Must run before setContentView so the layout strings use the requested language.
		if (language != null && !TextUtils.isEmpty(language)) {
			conf.locale = new Locale(language);
		} else {
			conf.locale = Locale.getDefault();
		}
		res.updateConfiguration(conf, dm);

		// A value of 1 or a missing extra gives the light theme; any other value gives the dark
		// one.
		int theme = extras.getInt("theme", 1);
        
        context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
    	
        setContentView (R.layout.safebox_google_drive);

        progress = new GoogleDriveProgressViews(this);
        
    	progress.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
    	progress.progressTitle = (TextView) findViewById(R.id.progress_title);
    	progress.progressTitleOne = (TextView) findViewById(R.id.progress_title_one);
    	progress.progressTitleAll = (TextView) findViewById(R.id.progress_title_all);
    	progress.progressBarOne = (ProgressBar) findViewById(R.id.progress_bar_one);
    	progress.progressBarAll = (ProgressBar) findViewById(R.id.progress_bar_all);
        
    	progressBar = (ProgressBar) findViewById(R.id.progress);
        
        connectStatus = (TextView) findViewById(R.id.connect_status);
        
        startButton = (LinearLayout) findViewById(R.id.start_button);
        startButton.setOnClickListener(new GoogleDriveSwitchClickListener(this));

        unlinkButton = (ImageButton) findViewById(R.id.topbar_unlink_button);
        unlinkButton.setOnClickListener(new GoogleDriveUnlinkClickListener(this));

        linkButton = (LinearLayout) findViewById(R.id.link_button);
        linkButton.setOnClickListener(new GoogleDriveLinkClickListener(this));

        // Set up GoogleAccountCredential.
        credential = GoogleAccountCredential.usingOAuth2(context,
                Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));

    	// Hidden first so that doActions shows only the views for the current state.
    	hideAll();
    	
		// The saved account name, or "" if none was stored, decides in doActions whether the
		// screen counts as linked.
		accountName = PreferenceManager.getDefaultSharedPreferences(context).getString("hactr", "");

        doActions(action);
    }
	
	@Override
    protected void onResume() {
        super.onResume();  

		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.onResume()");
    }

	private void hideAll() {
		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.hideAll()");

		linkButton.setVisibility(View.GONE);
		unlinkButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		connectStatus.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		progress.progressLayout.setVisibility(View.GONE);
	}
    
    /**
     * setSelectedAccountName returns the same credential, so each build uses the account just
     * applied. Unknown action values do nothing and leave everything hidden.
     */
    final void doActions(int action) {
		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.doActions() action=" + action);
    	
    	switch (action) {
    	case 0:
    		
    		busy = false;

    		if (accountName.equals("")) {
    			showNotLinked();
    			
    		} else {
    			// The linking text is shown while GoogleDriveAccountInfoTask runs; the start
    			// button stays hidden because linking is true.
    			driveService = buildDriveService(credential.setSelectedAccountName(accountName));

    			showLinked(true);

    			new GoogleDriveAccountInfoTask(this).execute();
    		}
    		
    		break;
    		
    	case 1:
    		
    		busy = true;

        	// Actions 1 and 2 build the service from the stored name without showing any link or
        	// status views.
        	driveService = buildDriveService(credential.setSelectedAccountName(accountName));
    		
			com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.getDirContents()");

			String dir = extras.getString("dir");

			new GetDirContentTask(this, driveService, dir, new GoogleDriveContentsListener(this)).execute();
    		
			break;
    			
    	case 2:

    		busy = true;

        	driveService = buildDriveService(credential.setSelectedAccountName(accountName));
    		
			putFiles();
    		
			break;
    			
    	default:
    		break;
    	}
	}

	/**
	 * Unlink, start and status views appear only for action 0. With linking true the status reads
	 * the linking string; otherwise it reads the linked string, a newline and the account name in
	 * parentheses, for example "...\n(name)".
	 */
	final void showLinked(boolean linking) {
		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.showLinked()");
		
		linkButton.setVisibility(View.GONE);
		unlinkButton.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
		startButton.setVisibility(action == 0 && !linking ? View.VISIBLE : View.GONE);
		connectStatus.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
		connectStatus.setText(linking ? context.getString(R.string.google_drive_linking) : context.getString(R.string.google_drive_liked) + "\n(" + accountName + ")");

		progressBar.setVisibility(View.GONE);
		progress.progressLayout.setVisibility(View.GONE);
	}

	/**
	 * The link button and the not-connected text are the only visible views.
	 */
	final void showNotLinked() {
		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.showNotLinked()");
		
		linkButton.setVisibility(View.VISIBLE);
		unlinkButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		connectStatus.setVisibility(View.VISIBLE);
		connectStatus.setText(R.string.google_drive_not_connected);

		progressBar.setVisibility(View.GONE);
		progress.progressLayout.setVisibility(View.GONE);
	}
	
    private static Drive buildDriveService(GoogleAccountCredential lCredential) {
        return GoogleDriveHelper.buildDriveService(lCredential);
    }
	
	/**
	 * Each name is only logged; a null list is skipped here but still passed to the task as null.
	 */
	private void putFiles() {
		com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.putFiles()");
		
		ArrayList<String> filedelete = extras.getStringArrayList("delete");
		ArrayList<String> fileupload = extras.getStringArrayList("upload");
		ArrayList<String> filedownload = extras.getStringArrayList("download");
		
		if (filedelete != null) {
			for (String filename : filedelete) {
				com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.putFiles() delete " + filename);
			}
		}
		
		if (fileupload != null) {
			for (String filename : fileupload) {
				com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.putFiles() upload " + filename);
			}
		}
		
		if (filedownload != null) {
			for (String filename : filedownload) {
				com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.putFiles() download " + filename);
			}
		}
		
		new GoogleDrivePutFilesTask(this, driveService, filedelete, fileupload, filedownload, new GoogleDriveResultListener(this)).execute();
	}
	
	/**
	 * An empty name stored here makes the next start show the not-linked state.
	 */
	final void saveAccountName() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hactr", accountName).commit();
	}


    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        // Request codes other than 1 and 2 are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {

                    // This local shadows the field; the field is only updated after the null
                    // check.
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    
                    com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxGoogleDriveActivity.onActivityResult() REQUEST_ACCOUNT_PICKER: accountName=" + accountName);

                    // A null name leaves the credential, the service and the stored account
                    // unchanged.
                    if (accountName != null) {
                    	credential.setSelectedAccountName(accountName);
                    	
                    	driveService = buildDriveService(credential);

                    	this.accountName = accountName;
                    	saveAccountName();
                		
                		// Redraws the screen for the new account; doActions(0) rebuilds the
                		// service once more and starts the account-info task.
                		doActions(0);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                	doActions(0);
                } else {
                	// A non-OK result clears the stored account, so the following doActions(0)
                	// shows the not-linked screen.
                	accountName = "";
                	saveAccountName();
                	
                	doActions(0);
                }
                break;
        }
    }

	
}
