/*
 * Screen where the user links or unlinks the app's Dropbox account. onCreate applies the language
 * and theme from the intent extras, wires the button listeners and builds dropboxApi from the
 * stored keys. onResume then either finishes a returning OAuth flow or shows the current state
 * through showLinked or showNotLinked. Those two methods track wasLinked, the state first shown,
 * and currentlyLinked, the latest one, and the back and Done paths return RESULT_OK only when the
 * two differ.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.Locale;

public class SafeboxAuthDropboxActivity extends Activity {
    LinearLayout linkButton;
    LinearLayout unlinkButton;
    LinearLayout okButton;
    ProgressBar progress;
    TextView connectStatus;
    
    DropboxExchanger exchanger;
    private Bundle intentExtras;

    /**
     * Null until the first showLinked or showNotLinked call, then fixed for the life of the
     * activity; currentlyLinked is updated on every call.
     */
    Boolean wasLinked = null;
    Boolean currentlyLinked = null;

	/**
	 * Separate from the exchanger's own cached API; the link, unlink and resume code all work on
	 * this one.
	 */
	DropboxAPI<AndroidAuthSession> dropboxApi;

	Context context;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        Logger.init(context);
        this.exchanger = new DropboxExchanger(context);
        Logger.logWithContext(context, "SafeboxAuthDropboxActivity.onCreate()");

        intentExtras = getIntent().getExtras();
        // Without extras the screen shows an error and finishes; Android then skips onResume,
        // which would otherwise use the still-null dropboxApi.
        if (intentExtras == null) {
            Logger.log("SafeboxAuthDropboxActivity.showErrorDialogAndFinish()");
            ErrorToast.showInvalidParameters(context);
            finish();
        }
        else {
        	String language = intentExtras.getString("language");
        	Resources res = context.getResources();
        	DisplayMetrics dm = res.getDisplayMetrics();
        	Configuration conf = res.getConfiguration();
        	// A null or empty language falls back to the device's default locale.
        	if (language != null && !TextUtils.isEmpty(language)) {
                conf.locale = new Locale(language);
        	}
        	else {
        		conf.locale = Locale.getDefault();
        	}
        	// Applied before setContentView so that the layout's strings load in the chosen
        	// locale.
        	res.updateConfiguration(conf, dm);

            // Theme 1, also the default when the extra is missing, selects the light theme, and
            // any other value selects dark. setTheme must come before setContentView to take
            // effect.
            int theme = intentExtras.getInt("theme", 1);
        	context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
            this.setContentView(R.layout.safebox_auth_dropbox);
            
            ((ImageView)findViewById(R.id.topbar_back)).setOnClickListener(new BackButtonListener(this));
            
            progress = (ProgressBar)findViewById(R.id.progress);
            connectStatus = (TextView)findViewById(R.id.connect_status);
            
            okButton = (LinearLayout)findViewById(R.id.ok_button);            
            okButton.setOnClickListener(new DoneButtonListener(this));

            unlinkButton = (LinearLayout)findViewById(R.id.unlink_button);
            unlinkButton.setOnClickListener(new UnlinkButtonListener(this));

            linkButton = (LinearLayout)findViewById(R.id.link_button);
            linkButton.setOnClickListener(new LinkButtonListener(this));

            // Built last, after the views exist, from whatever keys are stored at that moment.
            dropboxApi = new DropboxAPI<AndroidAuthSession>(exchanger.buildSession());
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Example: wasLinked is true and the user unlinks, so currentlyLinked is false and the
    	// caller receives RESULT_OK. Linking and then unlinking back to the first state sets no
    	// result.
    	if (wasLinked != null && !wasLinked.equals(currentlyLinked)) {
    		setResult(RESULT_OK);
    	}
    	super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("SafeboxAuthDropboxActivity.onResume()");

        // Runs on every resume, including the return from the OAuth2 flow started by
        // LinkButtonListener.
        if (!dropboxApi.getSession().isLinked()) {
            Logger.log("SafeboxAuthDropboxActivity.onResume() !isLinked()");
            // We don't have an access token, so we need to authenticate.

            // If we're returning here from the 'Link' activity, try to
            // see if we've authenticated successfully.

            AndroidAuthSession session = dropboxApi.getSession();
            // authenticationSuccessful reports whether that flow just completed; if it did not,
            // the screen simply shows the unlinked state.
            if (AndroidAuthSession.authenticationSuccessful()) {
                try {
                    session.finishAuthentication();
                    // Keys are persisted before the UI changes, so later sessions built by
                    // buildSession start linked.
                    exchanger.storeKeys(session);
                    Logger.log("SafeboxAuthDropboxActivity.onResume() DropBox authenticated");
                    showLinked();
                } catch (IllegalStateException e) {
                    // A failure to finish authentication shows the message and falls back to the
                    // unlinked state.
                    ErrorToast.showError(context, "Couldn't authenticate with Dropbox: " + e.getLocalizedMessage());
                    Logger.logException(e);
                    showNotLinked();
                }
            }
            else {
                showNotLinked();
            }
        }
        else {
            Logger.log("SafeboxAuthDropboxActivity.onResume() isLinked()");
            showLinked();
        }
    }
    
    /**
     * Also called by UnlinkButtonListener after the keys are cleared. Only the first call fixes
     * wasLinked; later calls update only currentlyLinked.
     */
    final void showNotLinked() {
        Logger.log("SafeboxAuthDropboxActivity.showNotLinked()");
        linkButton.setVisibility(View.VISIBLE);
        unlinkButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        connectStatus.setText(R.string.dropbox_not_liked);
        progress.setVisibility(View.GONE);
        if (wasLinked == null) {
        	wasLinked = false;
        }
        currentlyLinked = false;
    }
    
    /**
     * Shows the linked state and starts an AccountInfoTask, which appends the account name to the
     * status text once it arrives. Each call starts a new task.
     */
    private void showLinked() {
        Logger.log("SafeboxAuthDropboxActivity.showLinked()");
        linkButton.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        connectStatus.setVisibility(View.VISIBLE);
        connectStatus.setText(R.string.dropbox_liked);
        progress.setVisibility(View.GONE);

        (new AccountInfoTask(this)).execute();

        if (wasLinked == null) {
        	wasLinked = true;
        }
        currentlyLinked = true;
    }

}
