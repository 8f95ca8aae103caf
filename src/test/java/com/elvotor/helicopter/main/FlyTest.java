/*
 * Checks flight itself: the waiting tutorial, climbing and falling under a held or released touch,
 * the scrolling cave, coin and item pickups, each kind of crash, and when obstacles begin to
 * appear. Each test gets into play through startTutorial or startRun, then drives the panel one
 * update at a time and reaches its private parts by reflection through part, field and set.
 * crashInto restarts from game over with YES and forces one obstacle onto the helicopter's
 * rectangle, so a single test can count four crashes.
 */
package com.elvotor.helicopter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.MainGamePanel.GameState;
import com.elvotor.helicopter.model.Cloud;
import com.elvotor.helicopter.model.Coin;
import com.elvotor.helicopter.model.EnemyItem;
import com.elvotor.helicopter.model.Heli;
import com.elvotor.helicopter.model.RandomWall;
import com.elvotor.helicopter.model.Score;
import com.elvotor.helicopter.model.Sprite;
import com.elvotor.helicopter.model.Sprite.State;
import com.elvotor.helicopter.model.Wall;

import org.junit.Test;

public class FlyTest extends GameTestBase {

    /**
     * These are set by startTutorial from the panel's own objects, so they hold values only after
     * it has run.
     */
    private Heli heli;
    private Score score;

    private void startTutorial() {
        startToMenu();
        tap(PLAY);
        heli = part("heli");
        score = part("score");
    }

    private void startRun() {
        startTutorial();
        tap(START);
    }

    @Test
    public void theHintAnimatesOverTheWaitingHeliUntilATapStartsTheRun() {
        startTutorial();
        // The helicopter must not move while the hint's alpha rises and the tutorial waits.
        int y = heli.posY;
        Object hint = part("touchHelp");
        int alpha = field(hint, "alphaTouch");
        frames(10);
        assertTrue((int) field(hint, "alphaTouch") > alpha);
        assertEquals(y, heli.posY);
        assertEquals(GameState.SHOWING_TUTORIAL, panel.state);
        assertEquals(R.raw.music_playgame, sound(panel.playerGameMusic));

        tap(START);
        assertEquals(GameState.GAME_RUNNING, panel.state);
        assertEquals(State.RUNNING, heli.state);
        assertEquals("one frame for the touch, one for the release", 2, score.getDistance());
    }

    @Test
    public void theMenuButtonLeavesTheTutorialAndTheRun() {
        startTutorial();
        tap(MENU_BUTTON);
        assertEquals(GameState.MAIN_MENU, panel.state);
        assertEquals(R.raw.music_mainmenu, sound(panel.playerGameMusic));
        frames(80);
        startRunFromMenu();
        tap(MENU_BUTTON);
        assertEquals(GameState.MAIN_MENU, panel.state);
    }

    @Test
    public void holdingLiftsLettingGoFallsWhileTheCaveScrolls() {
        startRun();
        Wall walls = part("walls");
        int start = heli.posY;
        // Pressing without releasing keeps the finger down across the frames, and that is what
        // makes the heli climb.
        touch(MotionEvent.ACTION_DOWN, START[0], START[1]);
        frames(5);
        int top = heli.posY;
        assertTrue(top < start);
        touch(MotionEvent.ACTION_UP, START[0], START[1]);
        frames(20);
        assertTrue(heli.posY > top);
        assertEquals(GameState.GAME_RUNNING, panel.state);
        // Distance grows by one per frame: two from the START tap, five while holding and twenty
        // while falling.
        assertEquals(2 + 5 + 20, score.getDistance());
        // Keeps a reference to the same Rect so its left edge can be compared after one more
        // frame, during which it moves 10 pixels.
        Rect block = walls.getWalls().get(5);
        int left = block.left;
        frames(1);
        assertEquals(left - 10, block.left);
        boolean changed = false;
        for (Rect wall : walls.getWalls()) {
            // The walls start at half of wallMaxHeight, so any other bottom shows that the cave
            // shape has changed.
            changed |= wall.bottom != walls.wallMaxHeight / 2;
        }
        assertTrue(changed);
    }

    @Test
    public void coinsAndItemsAddTheirPointsWithThePickSound() {
        startRun();
        Coin coin = part("coin");
        set(coin, "isCoin", true);
        coin.isShowing = true;
        // Placing the pickup on the heli's own rectangle makes the next update count it as
        // collected.
        coin.coinRectPos = heli.getHeliRect();
        panel.update();
        assertEquals(50, score.getScore());
        assertEquals(R.raw.pick, sound(panel.playerSoundEffect));

        set(coin, "isCoin", false);
        set(coin, "selectedItemPos", 9);
        coin.isShowing = true;
        coin.coinRectPos = heli.getHeliRect();
        panel.update();
        // Item 9's value comes from the items_value array resource and is added to the 50 from the
        // coin.
        assertEquals(50 + activity.getResources().getIntArray(R.array.items_value)[9], score.getScore());
        panel.update();
        // 150 is 50 plus an item value of 100, so the second update added nothing for the same
        // pickup.
        assertEquals("picked once", 150, score.getScore());
    }

    @Test
    public void everyObstacleEndsTheRunAndTheBestValuesAreKept() {
        startRun();
        crash();
        assertEquals(R.raw.explosion, sound(panel.playerSoundEffect));
        assertEquals(R.raw.music_playgame, sound(panel.playerGameMusic));
        assertEquals(1, prefs.getLong("crashCounter", 0));
        long best = score.getDistance();
        // With nothing stored before, this run's distance becomes the stored best.
        assertEquals(best, prefs.getLong("bestDistanceInt", 0));
        frames(30);
        assertEquals(State.WAITING, ((Sprite) part("explosion")).state);

        RandomWall block = part("randomWall");
        // Each lambda puts one obstacle on the heli; the last one lifts the heli above the top
        // edge.
        crashInto(() -> block.randomRect = heli.getHeliRect());
        EnemyItem enemy = part("enemyItem");
        crashInto(() -> enemy.enemyRectPos = heli.getHeliRect());
        crashInto(() -> heli.posY = -100);
        assertEquals(4, prefs.getLong("crashCounter", 0));
        // Each later run lasts only a few frames, far shorter than the first run's fall.
        assertEquals("a shorter run keeps the best", best, prefs.getLong("bestDistanceInt", 0));
    }

    private void crashInto(Runnable obstacle) {
        tap(YES);
        assertEquals(GameState.GAME_RUNNING, panel.state);
        frames(3);
        obstacle.run();
        panel.update();
        assertEquals(GameState.GAME_OVER, panel.state);
        assertEquals(State.CRASHED, heli.state);
        frames(30);
    }

    @Test
    public void blocksCloudsAndPickUpsComePast150AndEnemiesPast200() {
        start();
        Canvas screen = new Canvas();
        RandomWall block = new RandomWall(activity);
        Cloud cloud = new Cloud(activity);
        Coin coin = new Coin(activity);
        EnemyItem enemy = new EnemyItem(activity);
        // Three hundred renders at distance 150, or 200 for enemies, must show nothing, because
        // each kind appears only past its threshold.
        for (int i = 0; i < 300; i++) {
            block.render(screen, 150, 300);
            cloud.render(screen, 150);
            coin.render(screen, 150);
            enemy.render(screen, 200);
        }
        assertFalse(shown(block) || shown(cloud) || coin.isShowing || enemy.isShowing);
        // At distance 420 each kind appears at random, so up to 300 frames are tried and the loop
        // stops once all four show.
        for (int i = 0; i < 300 && !(shown(block) && shown(cloud) && coin.isShowing && enemy.isShowing); i++) {
            block.render(screen, 420, 300);
            cloud.render(screen, 420);
            coin.render(screen, 420);
            enemy.render(screen, 420);
        }
        assertTrue(shown(block) && shown(cloud) && coin.isShowing && enemy.isShowing);
    }

    private static boolean shown(Object sprite) {
        return field(sprite, "isShowing");
    }

    @Test
    public void noAndTheMenuButtonLeaveGameOver() {
        startRun();
        crash();
        tap(NO);
        assertEquals(GameState.MAIN_MENU, panel.state);
        frames(80);
        startRunFromMenu();
        crash();
        tap(MENU_BUTTON);
        assertEquals(GameState.MAIN_MENU, panel.state);
    }
}
