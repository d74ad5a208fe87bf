/*
 * Hosts the Dropbox link screen, which is driven by intent extras naming an action, a UI language
 * and a theme. onCreate applies the locale and theme, binds the views and builds the API around a
 * session made by the exchanger. Each onResume checks that session. A finished Dropbox login is
 * completed and its keys stored, and an already linked session is shown as linked. In both linked
 * cases the requested action then starts as a background task. The busy flag set by that task
 * blocks the back key and stops onResume from repeating the work.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.dropbox.DropboxExchanger;
import com.calbetro.safeboxsyncer.dropbox.DropboxGetDirContentTask;
import com.calbetro.safeboxsyncer.dropbox.DropboxPutFilesTask;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class SafeboxDropboxActivity extends Activity 
{
	DropboxExchanger exchanger;
	ImageButton unlinkButton;
	LinearLayout linkButton;
	LinearLayout startButton;
	TextView connectStatus;
	ProgressBar progressBar;
	DropboxAPI<AndroidAuthSession> dropboxApi;
	/**
	 * Public static holder for the progress panel, replaced on every onCreate.
	 */
	public static DropboxViewHolder viewHolder;
	
	Context context;
	private Bundle extras;
	// 0 = no action, 1 = list directory contents, 2 = put files
	private int action = 0;
	/**
	 * Raised by actions 1 and 2, and only doActions(0) lowers it here. While it is true, back
	 * presses are ignored and onResume does nothing.
	 */
	private boolean busy = false;

	/**
	 * Offers the link button with the not-linked text; the status view's visibility is left as it
	 * was.
	 */
	final void showNotLinked()
	{
		Logger.log("SafeboxDropboxActivity.showNotLinked()");
		linkButton.setVisibility(View.VISIBLE);
		unlinkButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		connectStatus.setText(R.string.dropbox_not_liked);
		progressBar.setVisibility(View.GONE);
		viewHolder.container.setVisibility(View.GONE);
	}
	
	/**
	 * Dispatches on the action code, taking inputs from the extras. 0 clears busy, 1 lists the
	 * folder under "dir", and 2 sends the delete, upload and download path lists. Any other value
	 * does nothing.
	 */
	final void doActions(int action) 
	{
		Logger.log("SafeboxDropboxActivity.doActions() action="+action);
		switch (action)
		{
			case 0:
			{
				busy = false;
			}
			break;
			case 1:
			{
				busy = true;
				Logger.log("SafeboxDropboxActivity.getDirContents()");
				String dir = extras.getString("dir");
				new DropboxGetDirContentTask(this, dropboxApi, dir, new DropboxContentsListener(this)).execute();
			}
			break;
			case 2:
			{
				busy = true;
				Logger.log("SafeboxDropboxActivity.putFiles()");
				ArrayList<String> deleteList = extras.getStringArrayList("delete");
				ArrayList<String> uploadList = extras.getStringArrayList("upload");
				ArrayList<String> downloadList = extras.getStringArrayList("download");
				new DropboxPutFilesTask(this, dropboxApi, deleteList, uploadList, downloadList, new DropboxErrorListener(this)).execute();
			}
			break;
		}
	}
	
	private void showLinked()
	{
		Logger.log("SafeboxDropboxActivity.showLinked()");
       linkButton.setVisibility(View.GONE);
       // The manual-use controls appear only when no action was requested.
       unlinkButton.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
       startButton.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
       connectStatus.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
       connectStatus.setText(R.string.dropbox_liked);
       progressBar.setVisibility(View.GONE);
       viewHolder.container.setVisibility(View.GONE);
		// Unlike the Box.com screen, this requests account info for every action code.
		new DropboxAccountInfoTask(this).execute();
	}
	
	final void showLinking()
	{
		Logger.log("SafeboxDropboxActivity.showLinking()");
		linkButton.setVisibility(View.GONE);
		unlinkButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		connectStatus.setText(R.string.dropbox_linking);
		progressBar.setVisibility(View.VISIBLE);
		viewHolder.container.setVisibility(View.GONE);
	}
	
   @Override
   public void onBackPressed()
   {
	   // предотвращение выхода во время работы
	   if (!busy)
	   {
		   // Result code 1 tells the caller that the user left with back.
		   setResult(1);
		   super.onBackPressed();
	   }
   }

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
       super.onCreate(savedInstanceState);
       context = this;
       Logger.init(context);
       exchanger = new DropboxExchanger(context);
       Logger.logEvent(context, "SafeboxDropboxActivity.onCreate()");
       extras = getIntent().getExtras();
       // No extras means there are no parameters to work with, so the error toast is shown and the
       // activity closes.
       if (extras == null)
       {
       	Logger.log("SafeboxDropboxActivity.showErrorDialogAndFinish()");
       	ErrorToast.showInvalidParameters(context);
   		finish();
       }
       else 
       {
       	// An absent action defaults to 0, the manual screen.
       	action = extras.getInt("action", 0);
			String ui_language = extras.getString("language");
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// An empty or absent language keeps the device's default locale.
			if (ui_language != null && !TextUtils.isEmpty(ui_language))
			{
				Locale newLocale = new Locale(ui_language);
				conf.locale = newLocale;
			}
			else
			{
				conf.locale = Locale.getDefault();
			}
			// Must come before setContentView so the layout inflates with the chosen locale's
			// strings.
			res.updateConfiguration(conf, dm);
			// 1 or an absent value selects the light theme and any other value the dark one; it
			// has to be set before inflation.
			int theme = extras.getInt("theme", 1);
			context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
       	this.setContentView(R.layout.safebox_dropbox);
       	viewHolder = new DropboxViewHolder(this);
       	viewHolder.container = (LinearLayout)findViewById(R.id.progress_layout); 
       	viewHolder.titleText = (TextView)findViewById(R.id.progress_title);
       	viewHolder.summaryText = (TextView)findViewById(R.id.progress_title_one);
       	viewHolder.statusText = (TextView)findViewById(R.id.progress_title_all);
       	viewHolder.progressBar = (ProgressBar)findViewById(R.id.progress_bar_one);
       	viewHolder.loadingBar = (ProgressBar)findViewById(R.id.progress_bar_all);
       	progressBar = (ProgressBar)findViewById(R.id.progress);
       	connectStatus = (TextView)findViewById(R.id.connect_status);
       	startButton = (LinearLayout)findViewById(R.id.start_button);
       	startButton.setOnClickListener(new DropboxClickListener(this));
       	unlinkButton = (ImageButton)findViewById(R.id.topbar_unlink_button);
       	unlinkButton.setOnClickListener(new DropboxUnlinkClickListener(this));
       	linkButton = (LinearLayout)findViewById(R.id.link_button);
       	linkButton.setOnClickListener(new DropboxLinkClickListener(this));
       	// The API wraps the session from the exchanger, and onResume reads its link state.
       	dropboxApi = new DropboxAPI<AndroidAuthSession>(exchanger.buildSession()); 
       }
   }
   
   @Override
   protected void onResume() 
   {
       super.onResume();
       Logger.log("SafeboxDropboxActivity.onResume()");
       // Skipped while busy, so coming back to the screen cannot start a second task.
       if (!busy)
	   {
	       if (!dropboxApi.getSession().isLinked())
	       {
	    	   Logger.log("SafeboxDropboxActivity.onResume() !isLinked()");
	    	   
	    	    AndroidAuthSession session = dropboxApi.getSession();
	    	    // True when the Dropbox login screen returned successfully and the session still
	    	    // needs finishing.
	    	    if (AndroidAuthSession.authenticationSuccessful()) 
	    	    {
	    	    	try {
	    	    			// Completes the login and throws IllegalStateException on failure; the
	    	    			// keys are stored only after it succeeds.
	    	    			session.finishAuthentication();
			    	        exchanger.storeKeys(session);
			    	    	Logger.log("SafeboxDropboxActivity.onResume() DropBox authenticated");
			    	    	showLinked();
			    	    	// After a fresh link the requested action runs at once, as it does for
			    	    	// an already linked session.
			    	    	doActions(action);
	    	    	} catch (IllegalStateException e) {
	    	    			// The failure is shown and logged, and the link button is offered
	    	    			// again.
	    	    			ErrorToast.showError(context, "Couldn't authenticate with Dropbox: " + e.getLocalizedMessage());
	    	    			Logger.logException(e);
	    	               	showNotLinked();
	    	    	}
				}
			    else
			    {
		    	   	// When the session is not linked and no login is pending, the link button is
		    	   	// offered.
		    	   	showNotLinked();
			    }
	       }
	       else
	       {
	    	    Logger.log("SafeboxDropboxActivity.onResume() isLinked()");
	    	   	showLinked();
	    	   	// An already linked session runs the action straight away.
	    	   	doActions(action);
	       }
      }
   }


}
