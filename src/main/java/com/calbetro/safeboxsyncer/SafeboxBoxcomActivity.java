/*
 * Hosts the Box.com link screen, which is driven by intent extras naming an action, a UI language
 * and a theme. onCreate applies the locale and theme, binds the views and hides every control.
 * onResume then restores authentication from stored OAuth data, shows the linked or not-linked
 * state and, once authenticated, runs the requested action as a background task. Login results
 * arrive in onActivityResult, which authenticates the client and saves the token. The busy flag is
 * raised while a task runs; it blocks the back key and keeps onResume from restarting work.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.boxcom.BoxcomProvider;
import com.calbetro.safeboxsyncer.boxcom.DirContentTask;
import com.calbetro.safeboxsyncer.boxcom.PutFilesTask;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class SafeboxBoxcomActivity extends Activity 
{
	ImageButton unlinkButton;
	LinearLayout linkButton;
	LinearLayout startButton;
	TextView connectStatus;
	ProgressBar progressBar;
	BoxAndroidClient client;
	BoxcomProvider provider;
	/**
	 * Public and static, so it is reachable without an activity reference; it is replaced with a
	 * new holder on every onCreate.
	 */
	public static BoxcomProgressViews progressViews;

	Context context;
	private Bundle extras;
	// 0 = no action, 1 = list directory contents, 2 = put files
	private int action = 0;
	/**
	 * True while a list or upload task runs, and only doActions(0) clears it here. While it is
	 * set, onResume does nothing and back presses are ignored.
	 */
	private boolean busy = false;
	
	/**
	 * Offers only the link button and the not-linked status text, hiding the progress indicators.
	 */
	final void showNotLinked()
	{
		Logger.log("SafeboxBoxcomActivity.showNotLinked()");
		linkButton.setVisibility(View.VISIBLE);
		unlinkButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		connectStatus.setText(R.string.boxcom_not_liked);
		connectStatus.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		progressViews.progressLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Starts the task for the action code, reading its inputs from the launch extras. 1 lists the
	 * folder under "dir", 2 passes the delete, upload and download path lists, and 0 just clears
	 * busy. Any other value changes nothing.
	 */
	final void doActions(int action) 
	{
		Logger.log("SafeboxBoxcomActivity.doActions() action="+action);
		switch (action)
		{
			case 1:
			{
				// Set before execute so that a back press or a resume during the task cannot
				// interfere.
				busy = true;
				String dir = extras.getString("dir");
				Logger.log("SafeboxBoxcomActivity.getDirContents() dir="+dir);
				new DirContentTask(context, client, dir, new BoxcomContentsListener(this)).execute();
			}
			break;
			case 2:
			{
				busy = true;
				Logger.log("SafeboxBoxcomActivity.putFiles()");
				// A missing list comes back from the Bundle as null and is passed on as such.
				ArrayList<String> deleteList = extras.getStringArrayList("delete");
				ArrayList<String> uploadList = extras.getStringArrayList("upload");
				ArrayList<String> downloadList = extras.getStringArrayList("download");
				new PutFilesTask(context, client, deleteList, uploadList, downloadList, new BoxcomResultListener(this)).execute();
			}
			break;
			case 0:
			{
				busy = false;
			}
			break;
		}
	}
	
	private void showLinked()
	{
		Logger.log("SafeboxBoxcomActivity.showLinked()");
	       linkButton.setVisibility(View.GONE);
	       // With action 0 (manual use) the unlink, start and status views are shown; an automatic
	       // action hides them while its task runs.
	       unlinkButton.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
	       startButton.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
	       connectStatus.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
	       connectStatus.setText(R.string.boxcom_liked);
	       progressBar.setVisibility(View.GONE);
	       progressViews.progressLayout.setVisibility(View.GONE);
	       // Account details are fetched only for manual use.
	       if (action == 0)
	    	   new BoxcomAccountInfoTask(this).execute();
	}
	
	final void showLinking()
	{
		Logger.log("SafeboxBoxcomActivity.showLinking()");
		linkButton.setVisibility(View.GONE);
		unlinkButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		connectStatus.setText(R.string.boxcom_linking);
		progressBar.setVisibility(View.VISIBLE);
		progressViews.progressLayout.setVisibility(View.GONE);
	}
	
   @Override
   protected void onActivityResult(int req, int rescode, Intent data) 
   {
       super.onActivityResult(req, rescode, data);
       // Only request code 0 is handled; results for other codes have no effect.
       switch (req) 
       {
           case 0:
           {
               if (rescode == RESULT_CANCELED)
               {
           	    // data is null when the user cancelled the login.
           	    Logger.log("SafeboxBoxcomActivity.onActivityResult() !isAuthenticated() " + (data == null ? null : data.getStringExtra("exception")));
           	    showNotLinked();
                }
                else 
                {
               	 	// A non-cancelled result is expected to carry the OAuth data under this key.
               	 	BoxAndroidOAuthData oAuthData = data.getParcelableExtra("boxAndroidClient_oauth");
               	 	client.authenticate(oAuthData);
               	 	// onActivityResult runs before onResume, so the following onResume finds the
               	 	// client authenticated and starts the action.
               	 	provider.saveAuthToken(oAuthData);
               }
           }
           break;
       }
   }
	
   @Override
   public void onBackPressed()
   {
	   // предотвращение выхода во время работы
	   if (!busy)
	   {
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
       provider = new BoxcomProvider(context);
       client = new BoxAndroidClient("YOUR_BOXCOM_CLIENT_ID", "YOUR_BOXCOM_CLIENT_SECRET", null, null, null);
       Logger.logEvent(context, "SafeboxBoxcomActivity.onCreate()");
       extras = getIntent().getExtras();
       // Without extras there is no action or settings to work with, so the activity reports
       // invalid parameters and closes.
       if (extras == null)
       {
       	Logger.log("SafeboxBoxcomActivity.showErrorDialogAndFinish()");
       	ErrorToast.showInvalidParameters(context);
   		finish();
       }
       else 
       {
	       	// A missing action defaults to 0, the manual link screen.
	       	action = extras.getInt("action", 0);
				String ui_language = extras.getString("language");
				Resources res = context.getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				// A blank or absent language falls back to the device's default locale.
				if (ui_language != null && !TextUtils.isEmpty(ui_language))
				{
					Locale newLocale = new Locale(ui_language);
					conf.locale = newLocale;
				}
				else
				{
					conf.locale = Locale.getDefault();
				}
				// Applied before setContentView so that the inflated layout and later getString
				// calls use this locale.
				res.updateConfiguration(conf, dm);
			// Theme 1 or a missing value gives the light theme and any other number the dark one;
			// it must be set before the layout is inflated.
			int theme = extras.getInt("theme", 1);
			context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
	       	this.setContentView(R.layout.safebox_boxcom);
			progressViews = new BoxcomProgressViews(this);
			progressViews.progressLayout = (LinearLayout)findViewById(R.id.progress_layout); 
			progressViews.progressTitle = (TextView)findViewById(R.id.progress_title);
			progressViews.progressTitleOne = (TextView)findViewById(R.id.progress_title_one);
			progressViews.progressTitleAll = (TextView)findViewById(R.id.progress_title_all);
			progressViews.progressBarOne = (ProgressBar)findViewById(R.id.progress_bar_one);
			progressViews.progressBarAll = (ProgressBar)findViewById(R.id.progress_bar_all);
	       	progressBar = (ProgressBar)findViewById(R.id.progress);
	       	connectStatus = (TextView)findViewById(R.id.connect_status);
	       	startButton = (LinearLayout)findViewById(R.id.start_button);
	       	startButton.setOnClickListener(new BoxcomRefreshClickListener(this));
	       	unlinkButton = (ImageButton)findViewById(R.id.topbar_unlink_button);
	       	unlinkButton.setOnClickListener(new BoxcomUnlinkClickListener(this));
	       	linkButton = (LinearLayout)findViewById(R.id.link_button);
	       	linkButton.setOnClickListener(new BoxcomOAuthClickListener(this));
			// Everything starts hidden, and onResume reveals the state that matches the stored
			// authentication.
			Logger.log("SafeboxBoxcomActivity.hideAll()");
	       	linkButton.setVisibility(View.GONE);
	       	unlinkButton.setVisibility(View.GONE);
	       	startButton.setVisibility(View.GONE);
	       	connectStatus.setVisibility(View.GONE);
	       	progressBar.setVisibility(View.GONE);
	   	progressViews.progressLayout.setVisibility(View.GONE);
     }
   }
   
   @Override
   protected void onResume() 
   {
       super.onResume();
       Logger.log("SafeboxBoxcomActivity.onResume()");
       // Skipped while a task runs, so returning to the screen neither re-checks authentication
       // nor starts the action a second time.
       if (!busy)
       {
	       BoxOAuthToken authToken = provider.getAuthToken();
	       if (authToken == null)
	       {
	    	   Logger.log("SafeboxBoxcomActivity.onResume() authToken=null");
	    	   showNotLinked();
	       }
	       else if (!client.isAuthenticated())
	       {
	    	    // A new client starts unauthenticated, so the stored OAuth data is loaded into it
	    	    // first.
	    	    client.authenticateFromSecureStorage(provider.getAuthStorage());
	    	    if (!client.isAuthenticated())
	    	    {
	    	    	Logger.log("SafeboxBoxcomActivity.onResume() !authenticated");
	    	    	showNotLinked();
	    	    }
	    	    else
	    	    {
	    	    	Logger.log("SafeboxBoxcomActivity.onResume() authenticated from secure storage");
	    	    	showLinked();
	    	    	// Turns on automatic token refresh and reports refreshed tokens to the
	    	    	// listener.
	    	    	client.getOAuthDataController().setAutoRefreshOAuth(true);
			    	client.getOAuthDataController().setOAuthRefreshListener(
			    			new BoxcomOAuthRefreshListener(this));
	    	    }
	       }
	       else
	       {
	    	    Logger.log("SafeboxBoxcomActivity.onResume() already authenticated");
	    	   	showLinked();
	       }
		   // The action runs only with an authenticated client; after a failed authentication
		   // from storage the not-linked screen stays until the user links again.
		   if (authToken != null && client.isAuthenticated())
			   doActions(action);
      }
   }


}
