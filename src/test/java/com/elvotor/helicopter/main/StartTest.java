/*
 * Checks how the game starts up: the intro gives way to the main menu by frame count, back skips
 * the intro without closing the activity, and a real loop thread runs on a shadowed surface until
 * the activity pauses.
 */
package com.elvotor.helicopter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;

import com.elvotor.helicopter.main.MainGamePanel.GameState;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartTest extends GameTestBase {

    @Test
    public void theIntroLeadsToTheMainMenu() {
        start();
        // The state is still INTRO at 100 frames and MAIN_MENU by 250 frames.
        frames(100);
        assertEquals(GameState.INTRO, panel.state);
        frames(150);
        assertEquals(GameState.MAIN_MENU, panel.state);
    }

    @Test
    public void backOnTheIntroGoesStraightToTheMenu() {
        start();
        frames(1);
        back();
        assertEquals(GameState.MAIN_MENU, panel.state);
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = Device.Surface.class)
    public void theLoopRunsOnTheSurfaceAndStopsWhenTheActivityPauses() throws Exception {
        start();
        SurfaceHolder holder = panel.getHolder();
        panel.surfaceCreated(holder);
        assertTrue(MainThread.running);
        // This test runs the real thread rather than stepping frames, so it polls for up to 500 ×
        // 20 ms, which is 10 s, for the intro to end.
        for (int i = 0; i < 500 && panel.state == GameState.INTRO; i++) {
            Thread.sleep(20);
        }
        assertEquals(GameState.MAIN_MENU, panel.state);
        // Pausing the activity alone clears MainThread.running, before the surface is destroyed.
        controller.pause();
        assertFalse(MainThread.running);
        panel.surfaceDestroyed(holder);
    }
}
