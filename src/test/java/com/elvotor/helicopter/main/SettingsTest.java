/*
 * Drives the game from its main menu into the settings screen and taps each setting, then checks
 * three kinds of effect: the stored preferences, the panel's media players, and what the following
 * run or screen shows. Every test reaches the screen through startToSettings. The reset and
 * sprite-pack tests then go back to the menu and start a run, so that the saved values are seen to
 * take effect.
 */
package com.elvotor.helicopter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.elvotor.helicopter.R;

import org.junit.Test;

public class SettingsTest extends GameTestBase {

    /**
     * Each test taps its first setting only after these 90 frames, so that the settings screen is
     * in place when its controls are tapped.
     */
    private void startToSettings() {
        startToMenu();
        tap(SETTINGS);
        frames(90);
    }

    @Test
    public void resetsClearTheBestValuesForTheNextRun() {
        // Both bests are seeded with different values so that each reset can be seen to clear only
        // its own value; after the score reset, 900 must still be stored.
        returningPlayer().putLong("bestScoreInt", 700).putLong("bestDistanceInt", 900).commit();
        startToSettings();
        tap(RESET_SCORE);
        assertEquals(0, prefs.getLong("bestScoreInt", -1));
        assertEquals(900, prefs.getLong("bestDistanceInt", -1));
        tap(RESET_DISTANCE);
        assertEquals(0, prefs.getLong("bestDistanceInt", -1));
        // The second reset plays the reset sound through the sound-effect player.
        assertEquals(R.raw.reset, sound(panel.playerSoundEffect));

        tap(BACK_ICON);
        frames(80);
        startRunFromMenu();
        // With the best distance reset to 0, the crashed run's distance must become the stored
        // best, while the best score is still 0 after the run.
        crash();
        int distance = ((com.elvotor.helicopter.model.Score) part("score")).getDistance();
        assertEquals(distance, prefs.getLong("bestDistanceInt", -1));
        assertEquals(0, prefs.getLong("bestScoreInt", -1));
    }

    @Test
    public void eachLanguageTapMovesToTheNextLanguage() {
        startToSettings();
        // Two taps bring back "en", so from the starting locale the cycle goes to German and then
        // to English; checking the "play" text shows that the shared content was reloaded, not
        // only the preference.
        tap(LANGUAGE);
        assertEquals("de", prefs.getString("localeString", null));
        assertEquals("Spielen", MainGamePanel.content.getText("play"));
        tap(LANGUAGE);
        assertEquals("en", prefs.getString("localeString", null));
        assertEquals("Play", MainGamePanel.content.getText("play"));
    }

    @Test
    public void effectsOffMakesTapsSilent() {
        startToSettings();
        tap(EFFECTS);
        assertFalse(prefs.getBoolean("soundEffectsBool", true));
        MediaPlayer last = panel.playerSoundEffect;
        // With effects off, a tap must not replace the player object, so the same instance shows
        // that no sound was started.
        tap(LANGUAGE);
        assertSame(last, panel.playerSoundEffect);
        tap(EFFECTS);
        assertTrue(prefs.getBoolean("soundEffectsBool", false));
        // Turning effects back on plays the select sound through a new player.
        assertNotSame(last, panel.playerSoundEffect);
        assertEquals(R.raw.select, sound(panel.playerSoundEffect));
    }

    @Test
    public void musicOffStopsTheTrackAndOnStartsTheMenuTrack() {
        startToSettings();
        // The menu track is already playing when the settings screen opens, so the first tap is
        // seen to stop it.
        assertTrue(panel.playerGameMusic.isPlaying());
        tap(MUSIC);
        assertFalse(prefs.getBoolean("gameMusicBool", true));
        assertFalse(panel.playerGameMusic.isPlaying());
        tap(MUSIC);
        assertTrue(prefs.getBoolean("gameMusicBool", false));
        assertTrue(panel.playerGameMusic.isPlaying());
        assertEquals(R.raw.music_mainmenu, sound(panel.playerGameMusic));
    }

    @Test
    public void aTappedSpritePackFliesTheNextRun() {
        startToSettings();
        tap(pack(6));
        assertEquals("sprite_pack_6", prefs.getString("spritePackString", null));
        assertEquals(6, prefs.getInt("spritePackIdInt", -1));
        tap(BACK_ICON);
        frames(80);
        tap(PLAY);
        frames(1);
        // The heli part is built at the start of the run from the saved pack: frame 1 comes from
        // pack6_2, scaled to 98 x 49.
        Bitmap[] frames = field(part("heli"), "bitmapArray");
        assertEquals("Bitmap for resource:com.elvotor.helicopter:drawable/pack6_2 scaled to 98 x 49 with filter true",
                shadowOf(frames[1]).getDescription());
        // Flying a run with pack 6 also stores char6 as true.
        assertTrue(prefs.getBoolean("char6", false));
    }
}
