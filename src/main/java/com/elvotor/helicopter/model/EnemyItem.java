package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvotor.helicopter.R;

import java.util.Random;

/**
 * Obstacle drawn from a 6-frame horizontal sprite sheet. It can appear once the score passes 200.
 */
public class EnemyItem extends Sprite {

    private final Random rand;
    private final Bitmap enemy;
    private final float itemSizeW, itemSizeH;
    public boolean isShowing;
    public Rect enemyRect, enemyRectPos;
    private boolean canDisplay;
    private int enemyTop, enemyLeft;
    private float pos = 0;
    private Context context;
    private Paint enemyPaint;

    public EnemyItem(Context context) {
        super(context);
        this.context = context;
        rand = new Random();
        // load and scale bitmap
        enemy = returnScaledBitmap(R.drawable.enemy);
        // get size of one enemy image from the spritesheet
        itemSizeW = enemy.getWidth() / 6f;
        // The sheet is one row of 6 frames, so a frame is a sixth of the width and the full
        // height.
        itemSizeH = enemy.getHeight();
        setDefaultValues();
    }

    /**
     * Returns a scaled bitmap
     *
     * @param res resource id
     * @return Bitmap
     */
    private Bitmap returnScaledBitmap(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), res), Math.round(options.outWidth * getScaleFactor(context)), Math.round(options.outHeight * getScaleFactor(context)), true);
    }

    /**
     * Sets the default values for the enemy object.
     */
    public void setDefaultValues() {
        // set new random position
        int min = getWallMaxHeight();
        int max = height - getWallMaxHeight();
        enemyTop = (int) ((Math.random() * (max - min + 1)) + min);
        enemyLeft = width;
        // select random image position from the spritesheet
        pos = rand.nextInt(6);
        enemyRect = new Rect((int) (pos * itemSizeW), 0, (int) (pos * itemSizeW + itemSizeW), (int) itemSizeH);
        enemyRectPos = new Rect(enemyLeft, enemyTop, enemyLeft + enemy.getWidth(), enemyTop + enemy.getHeight());
        canDisplay = false;
        isShowing = false;
        enemyPaint = new Paint();
    }

    /**
     * Draws the enemy on the canvas.
     *
     * @param mCanvas Canvas
     */
    public void render(Canvas mCanvas, int score) {
        // if the game is not running, return
        if (state != State.RUNNING && state != State.WAITING)
            return;
        // score reaches more than 200 points
        if (score > 200 && !canDisplay)
            canDisplay = true;

        if (canDisplay) {
            if (isShowing) {
                if ((enemyLeft + itemSizeW) < 0) {
                    isShowing = false;
                } else {
                    if (state == State.RUNNING) {
                        enemyLeft -= MOVE_BLOCK_SIZE;
                    }
                    // The destination is one frame wide. This replaces the full-sheet width set in
                    // setDefaultValues.
                    enemyRectPos.right = (int) (enemyLeft + itemSizeW);
                    enemyRectPos.bottom = (int) (enemyTop + itemSizeH);
                    enemyRectPos.left = enemyLeft;
                    enemyRectPos.top = enemyTop;
                    mCanvas.drawBitmap(enemy, enemyRect, enemyRectPos, enemyPaint);
                }
            } else {
                // generate random number as a modulo for enemy creation
                double randNum = Math.floor(Math.random() * 30);
                // randNum is 0..29. At 0 the modulo is NaN and never matches, so no enemy spawns
                // that frame.
                if (score % randNum == 0) {
                    createRandomBlock();
                }
            }
        }
    }

    /**
     * Creates a new enemy object
     */
    private void createRandomBlock() {
        isShowing = true;
        int min = getWallMaxHeight();
        int max = height - getWallMaxHeight();
        enemyTop = (int) ((Math.random() * (max - min + 1)) + min);
        enemyLeft = width;
        pos = rand.nextInt(6);
        enemyRectPos.right = (int) (enemyLeft + itemSizeW);
        enemyRectPos.bottom = (int) (enemyTop + itemSizeH);
        enemyRectPos.left = enemyLeft;
        enemyRectPos.top = enemyTop;
        // Only left and right change. Top and bottom stay at 0 and the full height set in
        // setDefaultValues.
        enemyRect.left = (int) (pos * itemSizeW);
        enemyRect.right = (int) (pos * itemSizeW + itemSizeW);
    }

    /**
     * Gets the maximum height for the enemy
     *
     * @return The maximum possible height
     */
    public int getWallMaxHeight() {
        return height / SCENE_PARTS;
    }

    @Override
    public float getScaleFactor(Context mContext) {
        // Uses the same height/300 scale as Coin; for example, a height of 900 gives 3.0.
        return (height / 300f);
    }

    /**
     * Recycles runtime cached bitmaps
     */
    public void recycleBitmap() {
        enemy.recycle();
    }
}
