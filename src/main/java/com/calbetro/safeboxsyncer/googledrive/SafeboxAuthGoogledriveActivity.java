/*
 * Lets the user link or unlink a Drive account and reports to the caller whether that changed
 * anything. onCreate needs intent extras, applies the requested language and theme, hides every
 * control, then shows not linked or starts a background account check. That check,
 * RetrieveAccountInfoTask, fetches Drive's About record and ends in showLinked or showNotLinked;
 * the link, unlink, OK and back listeners call into the fields and methods left package-private
 * for them. initialLinked keeps the first settled state and currentLinked the latest, and OK or
 * back returns RESULT_OK only when they differ.
 */
package com.calbetro.safeboxsyncer.googledrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.services.drive.model.About;
import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.Locale;

public class SafeboxAuthGoogledriveActivity extends Activity {

    /**
     * Otherwise the result stays at the activity default, RESULT_CANCELED.
     */
    public void onBackPressed() {
        // != compares Boolean references, which works because both fields only ever hold the
        // autoboxed Boolean.TRUE or Boolean.FALSE, or null before the first check settles.
        if (initialLinked != currentLinked) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Package-private because UnlinkClickListener calls it.
     */
    void showNotLinked() {
        Logger.log("SafeboxAuthGoogledriveActivity.showNotLinked()");
        
        linkButton.setVisibility(View.VISIBLE);
        unlinkButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);

        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.google_drive_not_connected);

        progressBar.setVisibility(View.GONE);

        // Only the first settled state is kept, e.g. start linked, then unlink: initial true,
        // current false, so OK or back returns RESULT_OK; linking again makes them equal and no
        // result is set.
        if (initialLinked == null) {
            initialLinked = false;
        }
        
        currentLinked = false;
    }

    /**
     * Hides all three buttons while the account check runs and leaves both state fields untouched.
     */
    private void showLinking() {
        Logger.log("SafeboxAuthGoogledriveActivity.showLinking()");
        
        linkButton.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.google_drive_linking);

        progressBar.setVisibility(View.VISIBLE);
    }

    private void showLinked() {
        Logger.log("SafeboxAuthGoogledriveActivity.showLinked()");

        linkButton.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);

        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.google_drive_liked);
        // Replaces the text just set, appending the account name in parentheses on a new line.
        statusText.setText(statusText.getText() + "\n(" + driveExchange.getAccountName() + ")");

        progressBar.setVisibility(View.GONE);

        if (initialLinked == null) {
            initialLinked = true;
        }
        currentLinked = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 is the one LinkClickListener uses for the account picker; other codes are
        // ignored.
        switch (requestCode) {
        case 1: // REQUEST_ACCOUNT_PICKER:
            if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
                String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Logger.log("SafeboxAuthGoogledriveActivity.onActivityResult() REQUEST_ACCOUNT_PICKER: accountName=" + accountName);
                // The picked account goes to driveExchange, then the same background check as in
                // onCreate decides between linked and not linked.
                if (accountName != null) {
                    driveExchange.authenticate(accountName);
                    showLinking();
                    new RetrieveAccountInfoTask().execute();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Logger.init(context);
        Logger.log("SafeboxAuthGoogledriveActivity.onCreate()");

        extras = getIntent().getExtras();

        // Without extras there are no language or theme settings, so the screen shows an error and
        // closes.
        if (extras == null) {
            Logger.log("SafeboxAuthGoogledriveActivity.showErrorDialogAndFinish()");
            ErrorToast.showInvalidParameters(context);
            finish();
        } else {
            String language = extras.getString("language");
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            // language is a language code; null or empty falls back to the device default locale.
            if (language != null && !TextUtils.isEmpty(language)) {
                conf.locale = new Locale(language); // Lame: Won't handle en-US
            } else {
                conf.locale = Locale.getDefault();
            }
            // Applied before setContentView so the layout and its strings resolve in this locale.
            res.updateConfiguration(conf, dm);

            // 1, also the default when the extra is absent, picks the light style and any other
            // value the dark one; it must be set before setContentView for the layout to use it.
            int theme = extras.getInt("theme", 1);
            context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);
            setContentView(R.layout.safebox_auth_googledrive);

            ((ImageView)findViewById(R.id.topbar_back)).setOnClickListener(new BackClickListener(this));

            progressBar = (ProgressBar)findViewById(R.id.progress);
            statusText = (TextView)findViewById(R.id.connect_status);
            okButton = (LinearLayout)findViewById(R.id.ok_button);
            okButton.setOnClickListener(new OkClickListener(this));
            unlinkButton = (LinearLayout)findViewById(R.id.unlink_button);
            unlinkButton.setOnClickListener(new UnlinkClickListener(this));
            linkButton = (LinearLayout)findViewById(R.id.link_button);
            linkButton.setOnClickListener(new LinkClickListener(this));

            // Every control stays hidden until one of the show methods picks a state.
            Logger.log("SafeboxAuthGoogledriveActivity.hideAll()");
            linkButton.setVisibility(View.GONE);
            unlinkButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);

            statusText.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);

            driveExchange = new GoogleDriveExchange(context);

            // Even with stored auth, the account is queried before showing linked, since the
            // stored account may no longer work.
            if (!driveExchange.isAuthenticated()) {
                showNotLinked();
            } else {
                showLinking();
                new RetrieveAccountInfoTask().execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("SafeboxAuthGoogledriveActivity.onResume()");
    }

    /**
     * Verifies the account off the UI thread by fetching Drive's About record; 200 means it
     * succeeded, 500 means any failure.
     */
    final private class RetrieveAccountInfoTask extends AsyncTask<Void, Void, Integer> {
        protected String taskName = "RetreiveAccountInfo";

        protected About accountInfo = null;

        protected Integer doInBackground(Void... params) {
            Logger.log(taskName + ".doInBackground()");

            int result = 500;

            try {
                accountInfo = driveExchange.getDriveService().about().get().execute();
                result = 200;
            } catch (GoogleAuthIOException tokenException) {
                Logger.logException(tokenException);
                // An authorization failure clears the stored authorization as well, so the account
                // is treated as not linked.
                driveExchange.clearAuth();
                result = 500;
            } catch (Exception e) {
                Logger.logException(e);
                result = 500;
            }

            return result;
        }

        protected void onPostExecute(Integer result) {
            Logger.log(taskName + ".onPostExecute() result=" + result);

            // A failed call or missing account info both show the not-linked state.
            if (result >= 500 || accountInfo == null) {
                showNotLinked();
            } else {
                showLinked();
            }
        }
    }

    /**
     * The activity itself; the click listeners read it for haptic feedback.
     */
    Context context;
    LinearLayout linkButton;
    LinearLayout unlinkButton;
    LinearLayout okButton;
    TextView statusText;
    ProgressBar progressBar;
    
    /**
     * Both stay null until the first check settles; see showNotLinked for how they are compared.
     */
    Boolean initialLinked = null;
    Boolean currentLinked = null;

    private Bundle extras;

    /**
     * Created in onCreate and shared with the link and unlink listeners.
     */
    GoogleDriveExchange driveExchange;
}
