/*
 * Builds the full-screen main menu. onCreate lays out the screen and hands this activity to the ad
 * and utility helpers, which then show a start dialog, check for updates and show an interstitial
 * ad. onPause and onResume pass the lifecycle on to those helpers and to the banner. onStart shows
 * a one-time first-run dialog, guarded by a flag in the preferences, and wires the menu buttons.
 * Five buttons open a drum screen with a fade and wipe a preferences file; the other three open
 * store or web links.
 */
package com.drabetor.simpledrumsrock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.laicheng.drums.rock.musicgam.R;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;
import com.dalnevan.ads.sdk.Utils.UpdateUtil;
import com.dalnevan.ads.sdk.Views.TSBannerAdViewEx;

public class MainActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate; onPause and onResume call it directly, so the layout must contain a
     * view with the id name "ad_banner_id".
     */
    private TSBannerAdViewEx mAdBannerView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The proxy is given the exit context registered in onCreate, after the default back
        // handling has run.
        TSAdProxy.getInstance().gotoExitActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_main);
        // The id is resolved by its resource name at runtime, not through a generated R.id
        // constant.
        this.mAdBannerView = (TSBannerAdViewEx)this.findViewById(TSResourceUtil.getId(this, "ad_banner_id"));
        OtherUtil.setInnerContext(this);
        // This registration supplies the context that onBackPressed later relies on.
        TSAdProxy.getInstance().setExitContext(this);
        OtherUtil.showStartDialog(this);
        UpdateUtil.checkUpdate(this);
        TSAdProxy.getInstance().onCreate(this);
        TSAdProxy.getInstance().showInterstitialAd(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OtherUtil.activityPause(this);
        this.mAdBannerView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This repeats the registration from onCreate on every resume, so after a child screen
        // returns the helper again points at this activity.
        OtherUtil.setInnerContext(this);
        OtherUtil.activityResume(this);
        this.mAdBannerView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so this check and all the listeners
        // below are redone on every return to the menu.
        SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // The flag defaults to true and is cleared only by the OK button. If the dialog is
        // dismissed another way, such as with back, it shows again on the next start.
        if (preferences.getBoolean("isFirstRun", true)) {
            new AlertDialog.Builder(this).setTitle(R.string.first_run_title).setMessage(R.string.first_run_message)
                    .setPositiveButton(R.string.first_run_ok, new FirstRunDoneListener(this, preferences)).show();
        }
        ((Button) findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // All the kit buttons launch with the same request code, 0, so a result cannot
                // tell which kit was opened.
                Intent intent = new Intent(view.getContext(), RedLeftActivity.class);
                MainActivity.this.startActivityForResult(intent, 0);
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // clear removes every key in the "mySharedPrefsFilename4" file, not a single
                // entry. commit writes synchronously, so the file is already empty on disk when
                // the handler returns.
                SharedPreferences.Editor ed = MainActivity.this.getBaseContext().getSharedPreferences("mySharedPrefsFilename4", MODE_PRIVATE).edit();
                ed.clear();
                ed.commit();
            }
        });
        ((Button) findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(view.getContext(), WhiteLeftActivity.class);
                MainActivity.this.startActivityForResult(intent, 0);
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SharedPreferences.Editor ed = MainActivity.this.getBaseContext().getSharedPreferences("mySharedPrefsFilename4", MODE_PRIVATE).edit();
                ed.clear();
                ed.commit();
            }
        });
        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DarkBlueLeftActivity.class);
                MainActivity.this.startActivityForResult(intent, 0);
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SharedPreferences.Editor ed = MainActivity.this.getBaseContext().getSharedPreferences("mySharedPrefsFilename4", MODE_PRIVATE).edit();
                ed.clear();
                ed.commit();
            }
        });
        ((Button) findViewById(R.id.button8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DrumPadActivity.class);
                MainActivity.this.startActivityForResult(intent, 0);
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Unlike the four colour-kit buttons, this one wipes "mySharedPrefsFilename", so
                // it leaves the colour kits' file untouched.
                SharedPreferences.Editor ed = MainActivity.this.getBaseContext().getSharedPreferences("mySharedPrefsFilename", MODE_PRIVATE).edit();
                ed.clear();
                ed.commit();
            }
        });
        ((Button) findViewById(R.id.button9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(view.getContext(), LightBlueLeftActivity.class);
                MainActivity.this.startActivityForResult(intent, 0);
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SharedPreferences.Editor ed = MainActivity.this.getBaseContext().getSharedPreferences("mySharedPrefsFilename4", MODE_PRIVATE).edit();
                ed.clear();
                ed.commit();
            }
        });
        ((Button) findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // If no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException.
                Uri uri = Uri.parse("market://search?q=pub:SampleStudio");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.button5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=com.drabetor.simpledrumsrock");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.button7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/n/?SampleStudio"));
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Being a static nested class, it holds no implicit reference to the outer activity; it only
     * needs the preferences to clear the flag.
     */
    static final class FirstRunDoneListener implements DialogInterface.OnClickListener {
        final MainActivity activity;
        final SharedPreferences preferences;

        FirstRunDoneListener(MainActivity activity, SharedPreferences preferences) {
            this.activity = activity;
            this.preferences = preferences;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // This is a synchronous commit, so the next onStart reads false and skips the dialog.
            this.preferences.edit().putBoolean("isFirstRun", false).commit();
        }
    }
}
