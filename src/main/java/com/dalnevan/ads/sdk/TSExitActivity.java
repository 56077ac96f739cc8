/*
 * Shows the library's exit layout, which is looked up by name, and wires its two buttons by id.
 */
package com.dalnevan.ads.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

/**
 * The exit screen that TSAdProxy.gotoExitActivity opens after finishing the caller. Exit leaves
 * the app; Cancel starts the app's launcher activity again.
 */
public class TSExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSResourceUtil.getLayout(this, "cdts_activity_exit"));

        findViewById(TSResourceUtil.getId(this, "cdts_exit_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this screen is finished; the caller was already finished before it opened.
                finish();
            }
        });

        findViewById(TSResourceUtil.getId(this, "cdts_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package's launch intent opens its launcher activity again, and it is started
                // before finish so that the app comes back as this screen closes.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                finish();
            }
        });
    }
}
