/*
 * Drives the main menu through the shared screen coordinates: play, settings, exit, the share,
 * Twitter, web and rate buttons, the rate dialog, the promo box and the back key. Counters in
 * preferences are set before start so that the rate dialog or the promo box comes due on the first
 * menu or a later one, and each menu reached moves them on by one. Going to settings and pressing
 * back is the quick way to reach the menu again.
 */
package com.elvotor.helicopter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.MainGamePanel.GameState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends GameTestBase {

    @Test
    public void playOpensTheTutorialWithTheGameTrack() {
        startToMenu();
        assertEquals(R.raw.music_mainmenu, sound(panel.playerGameMusic));
        tap(PLAY);
        assertEquals(GameState.SHOWING_TUTORIAL, panel.state);
        assertEquals(R.raw.music_playgame, sound(panel.playerGameMusic));
        assertTrue(panel.playerGameMusic.isPlaying());
    }

    @Test
    public void settingsOpensAndExitFinishes() {
        startToMenu();
        tap(SETTINGS);
        assertEquals(GameState.SETTINGS, panel.state);
        frames(90);
        tap(BACK_ICON);
        assertEquals(GameState.MAIN_MENU, panel.state);
        frames(80);
        tap(EXIT);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareTwitterAndWebOpenTheirIntents() {
        startToMenu();
        tap(SHARE);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I fly a helicopter through a cave: http://www.studio.example/helicopter",
                send.getStringExtra(Intent.EXTRA_TEXT));
        tap(TWITTER);
        // Intents are compared through toUri because Intent has no value equality.
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_dev")).toUri(0), nextStarted().toUri(0));
        tap(WEB);
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example")).toUri(0), nextStarted().toUri(0));
    }

    @Test
    public void rateOpensTheStoreOrSaysNothingCanOpenIt() {
        startToMenu();
        tap(RATE);
        // Nothing resolves the market URI on a fresh device, so no activity starts and a toast is
        // shown instead.
        assertNull(nextStarted());
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvotor.helicopter"));
        // Once something resolves that exact intent, the same tap starts it.
        installStore(store);
        tap(RATE);
        assertEquals(store.toUri(0), nextStarted().toUri(0));
    }

    @Test
    public void theRateDialogComesEvery15thMenuUntilAnswered() {
        // With the counter at 13, the first menu makes it 14 and shows nothing; the settings round
        // trip makes it 15, a multiple of 15, and the dialog appears.
        returningPlayer().putInt("rateCounterInt", 13).commit();
        startToMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(SETTINGS);
        back();
        frames(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this game", shadowOf(dialog).getTitle());

        online(false);
        // Yes while offline only shows a toast, so the game is not marked as rated and the dialog
        // can come again.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isRatedBool", false));

        // 29 becomes 30 on the next menu, the next multiple of 15.
        prefs.edit().putInt("rateCounterInt", 29).commit();
        tap(SETTINGS);
        back();
        frames(2);
        // No also marks the game as rated, which stops any further dialogs.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("isRatedBool", false));

        // Clears the remembered dialog so that a null below proves no new one was shown at 45.
        ShadowAlertDialog.reset();
        prefs.edit().putInt("rateCounterInt", 44).commit();
        tap(SETTINGS);
        back();
        frames(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void yesInTheRateDialogOpensTheStorePage() {
        // 14 becomes 15 on the first menu, so the dialog is already showing when startToMenu
        // returns.
        returningPlayer().putInt("rateCounterInt", 14).commit();
        startToMenu();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.elvotor.helicopter",
                nextStarted().getDataString());
        assertTrue(prefs.getBoolean("isRatedBool", false));
    }

    @Test
    public void thePromoBoxComesEvery10thMenuAndATapOpensItsApp() {
        // 9 becomes 10 on the first menu, so the promo box shows, and the 40 frames let it come
        // in.
        returningPlayer().putInt("promoCounter", 9).commit();
        startToMenu();
        frames(40);
        tap(PROMO);
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());
        // The first tap makes it fade out, so 20 frames later a tap on the same spot does nothing.
        frames(20);
        ShadowToast.reset();
        tap(PROMO);
        assertNull(ShadowToast.getLatestToast());

        tap(SETTINGS);
        back();
        // The next menu makes the counter 11, which is not a multiple of 10, so there is no box to
        // tap.
        frames(120);
        tap(PROMO);
        assertNull("only every 10th menu", ShadowToast.getLatestToast());
    }

    @Test
    public void thePromoCloseButtonOnlyFadesItOut() {
        returningPlayer().putInt("promoCounter", 9).commit();
        startToMenu();
        frames(40);
        tap(PROMO_CLOSE);
        frames(20);
        // After the close button, a tap on the box gives neither a toast nor a started activity.
        tap(PROMO);
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void backReturnsToTheMenuAndItsTrackFromEveryScreenAndLeavesFromTheMenu() {
        startToMenu();
        tap(SETTINGS);
        backToMenu();
        tap(PLAY);
        backToMenu();
        startRunFromMenu();
        backToMenu();
        startRunFromMenu();
        crash();
        backToMenu();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void backToMenu() {
        // A few frames before back let the screen settle, and 80 frames after let the menu settle
        // before the next tap.
        frames(5);
        back();
        assertEquals(GameState.MAIN_MENU, panel.state);
        assertEquals(R.raw.music_mainmenu, sound(panel.playerGameMusic));
        assertFalse(activity.isFinishing());
        frames(80);
    }
}
