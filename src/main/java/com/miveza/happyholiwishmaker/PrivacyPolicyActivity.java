/*
 * Shows the bundled privacy.html in a WebView and lets the user accept or reject it. When opened
 * with the fromMenu extra, it hides the accept/cancel card and offers the Up button instead.
 * Accept stores isFirstRun=false in the package-named preferences and restarts the app at
 * StartActivity in a fresh task. Cancel asks for confirmation and then ends the process.
 */
package com.miveza.happyholiwishmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.miveza.happyholiwishmaker.utils.ShareHelper;

public class PrivacyPolicyActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    CardView controlsCard;
    Button acceptButton, cancelButton;
    ShareHelper appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        appHelper = new ShareHelper(this);

        prefs = getSharedPreferences(appHelper.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        WebView policyView = (WebView) findViewById(R.id.policy);
        controlsCard = (CardView) findViewById(R.id.controls);
        acceptButton = (Button) findViewById(R.id.accept);
        cancelButton = (Button) findViewById(R.id.cancel);

        getSupportActionBar().setTitle("Privacy Policy");
        policyView.loadUrl("file:///android_asset/privacy.html");

        /*check if the activity is calling from menu or not*/
        /*if calling from menu then need to hide controls card */
        /*because it will be automatically handled by actionbar*/
        if (getIntent().getBooleanExtra("fromMenu", false)) {
            controlsCard.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit is synchronous, so the flag is already stored when the new task starts.
                prefsEditor.putBoolean("isFirstRun", false);
                prefsEditor.commit();

                Intent startActIntent = new Intent(getApplicationContext(), StartActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the
                // task, so Back from StartActivity cannot return here.
                startActIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startActIntent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) means the dialog closes only through Yes or No.
                new AlertDialog.Builder(PrivacyPolicyActivity.this)
                        .setMessage("To continue, You have to accept our Privacy Policy. Do you really want to exit application?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                /*need to close all activities of the App*/
                                finish();
                                // finish closes only this activity, and System.exit(0) then ends
                                // the whole process.
                                System.exit(0);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
