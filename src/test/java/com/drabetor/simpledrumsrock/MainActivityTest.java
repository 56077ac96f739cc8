/*
 * Starts MainActivity under Robolectric and checks its start screen: the buttons and ad banner,
 * the ad library's activity context, and the first-run dialog. It also checks which activity or
 * view intent each button starts, which preferences file a button clears, and that back opens the
 * exit screen. Every test goes through start; click returns the intent a button started, and
 * firstRunDialog finds the dialog by its message.
 */
package com.drabetor.simpledrumsrock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalnevan.ads.sdk.TSExitActivity;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Views.TSBannerAdViewEx;
import com.laicheng.drums.rock.musicgam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> start() {
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // views exist and onResume has run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Work posted to the main looper waits until the looper is idled, so this runs anything
        // posted with a Handler during startup before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private AlertDialog firstRunDialog(Activity activity) {
        // The shown list keeps dialogs until ShadowDialog.reset, closed ones included, so each is
        // checked for isShowing and for the first-run message text before it is taken.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && activity.getString(R.string.first_run_message).contentEquals(message.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Gives the oldest started intent not yet taken, so consecutive clicks in one loop each
        // read their own; it is null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startScreenShowsButtonsAndBannerAndStartsTheAdLibrary() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button7, R.id.button8, R.id.button9}) {
            assertNotNull(activity.findViewById(id));
        }
        assertTrue(activity.findViewById(R.id.ad_banner_id) instanceof TSBannerAdViewEx);
        assertSame(activity, OtherUtil.getActivityContext());
        // Pausing then resuming must leave OtherUtil pointing at the same activity.
        controller.pause().resume();
        assertSame(activity, OtherUtil.getActivityContext());
    }

    @Test
    public void firstRunDialogShowsUntilItsButtonIsPressed() {
        MainActivity activity = start().get();
        AlertDialog dialog = firstRunDialog(activity);
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Defaults to true, so a missing key reads as first run; false proves the button stored
        // the flag.
        assertFalse(activity.getSharedPreferences("localPreferences", 0).getBoolean("isFirstRun", true));

        // Clears the shown-dialog list so the lookup below cannot find the first activity's
        // dialog; the stored flag persists, so the second activity shows none.
        ShadowDialog.reset();
        assertNull(firstRunDialog(start().get()));
    }

    @Test
    public void kitButtonsOpenTheirKitAndEmptyTheKitPreferences() {
        MainActivity activity = start().get();
        SharedPreferences kitPrefs = activity.getSharedPreferences("mySharedPrefsFilename4", 0);
        // Parallel with kits: button3 opens RedLeftActivity, button2 WhiteLeftActivity, button1
        // DarkBlueLeftActivity, button9 LightBlueLeftActivity.
        int[] buttons = {R.id.button3, R.id.button2, R.id.button1, R.id.button9};
        Class<?>[] kits = {RedLeftActivity.class, WhiteLeftActivity.class, DarkBlueLeftActivity.class, LightBlueLeftActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Writing a value first makes the file non-empty, so the emptiness check proves this
            // click cleared it; commit writes at once.
            kitPrefs.edit().putInt("stored", i).commit();
            assertEquals(kits[i].getName(), click(activity, buttons[i]).getComponent().getClassName());
            assertTrue(kitPrefs.getAll().isEmpty());
        }
    }

    @Test
    public void drumPadsButtonOpensDrumPadsAndEmptiesItsPreferences() {
        MainActivity activity = start().get();
        SharedPreferences padPrefs = activity.getSharedPreferences("mySharedPrefsFilename", 0);
        padPrefs.edit().putInt("stored", 1).commit();
        assertEquals(DrumPadActivity.class.getName(), click(activity, R.id.button8).getComponent().getClassName());
        assertTrue(padPrefs.getAll().isEmpty());
    }

    @Test
    public void linkButtonsSendViewIntents() {
        MainActivity activity = start().get();
        String[] links = {"market://search?q=pub:SampleStudio", "market://details?id=com.drabetor.simpledrumsrock",
                "https://www.facebook.com/n/?SampleStudio"};
        // Parallel with links: button4 sends the first, button5 the second, button7 the third,
        // each as ACTION_VIEW with that exact data string.
        int[] buttons = {R.id.button4, R.id.button5, R.id.button7};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(activity, buttons[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void backOpensTheExitScreen() {
        MainActivity activity = start().get();
        activity.onBackPressed();
        assertEquals(TSExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back both starts TSExitActivity and finishes MainActivity.
        assertTrue(activity.isFinishing());
    }
}
