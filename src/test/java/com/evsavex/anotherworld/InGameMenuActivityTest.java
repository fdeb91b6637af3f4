/*
 * Checks the in-game menu's buttons, its quit confirmation and the rating prompt that can follow
 * it. clickQuitThen() presses Quit, checks that the confirmation shows the quit text while the
 * menu stays open, then clicks the given button and runs the posted work. Resume finishes with
 * result 1, and every path that quits ends with RESULT_CANCELED. The rating prompt's choice is
 * stored under showRating in the RATING_PREFERENCES preferences, and that stored value decides
 * whether a later quit shows the prompt again.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InGameMenuActivityTest extends AppTestBase {
    private InGameMenuActivity open() {
        return Robolectric.buildActivity(InGameMenuActivity.class).setup().get();
    }

    private static AlertDialog clickQuitThen(InGameMenuActivity menu, int button) {
        menu.findViewById(R.id.button_quit_ingame).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(menu.getString(R.string.ingamemenu_quit_text), shadowOf(confirm).getMessage().toString());
        assertFalse(menu.isFinishing());
        confirm.getButton(button).performClick();
        // Button clicks close the dialog through posted work, so the looper is run before anything
        // is checked.
        idle();
        return confirm;
    }

    @Test
    public void resumeAnswersOneAndSettingsOpensTheSettings() {
        InGameMenuActivity menu = open();
        menu.findViewById(R.id.button_settings_ingame).performClick();
        assertEquals(SettingsMenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.button_resume_ingame).performClick();
        // GameActivity treats 1 as resume.
        assertEquals(1, shadowOf(menu).getResultCode());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void quitAsksFirstAndNoStaysInTheMenu() {
        InGameMenuActivity menu = open();
        AlertDialog confirm = clickQuitThen(menu, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void yesShowsTheRatingPromptAndEveryAnswerQuits() {
        InGameMenuActivity menu = open();
        // Confirming a quit opens the first rating prompt instead of closing the menu straight
        // away.
        AlertDialog confirm = clickQuitThen(menu, DialogInterface.BUTTON_POSITIVE);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(confirm, rating);
        assertEquals(menu.getString(R.string.android_rate_popup1_title), shadowOf(rating).getTitle().toString());
        assertFalse(menu.isFinishing());

        // "Not really" turns the prompt off for good.
        shadowOf(rating).clickOnItem(2);
        idle();
        // RESULT_CANCELED is 0, which GameActivity treats as quit.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        assertTrue(menu.isFinishing());
        assertFalse(menu.getSharedPreferences("RATING_PREFERENCES", Context.MODE_PRIVATE).getBoolean("showRating", true));

        InGameMenuActivity next = open();
        // With showRating now false, confirming the quit closes the menu straight away without a
        // prompt.
        clickQuitThen(next, DialogInterface.BUTTON_POSITIVE);
        assertTrue(next.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(next).getResultCode());
    }

    @Test
    public void laterInTheSecondPromptKeepsItOn() {
        InGameMenuActivity menu = open();
        clickQuitThen(menu, DialogInterface.BUTTON_POSITIVE);
        // The first item of the first prompt opens the second prompt.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.android_rate_popup2_title), shadowOf(store).getTitle().toString());

        // The neutral button closes the menu but leaves showRating true, so the prompt comes back
        // on the next quit.
        store.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(menu.isFinishing());
        assertTrue(menu.getSharedPreferences("RATING_PREFERENCES", Context.MODE_PRIVATE).getBoolean("showRating", false));
    }
}
