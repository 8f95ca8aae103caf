/*
 * Draws a star background and one cloud that drifts across it, once per frame. render always draws
 * the stars, passing whether the state is anything other than WAITING. Once the score exceeds 150
 * it moves a visible cloud left while RUNNING, or randomly spawns a new one at the right edge.
 * setDefaultValues reads the first bitmap's height, so the bitmaps must be loaded before it runs.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvotor.helicopter.R;

import java.util.Random;

public class Cloud extends Sprite {

    private final Bitmap[] bitmapArray;
    private final MenuStars stars;
    private boolean canDisplay, isShowing;
    private Context context;
    private int cloudTop, cloudLeft;
    private Paint cloudPaint;
    private Random rand;
    private int randomCloud;

    public Cloud(Context context) {
        super(context);
        this.context = context;
        rand = new Random();
        bitmapArray = new Bitmap[3];
        bitmapArray[0] = returnScaledBitmap(R.drawable.cloud_1);
        bitmapArray[1] = returnScaledBitmap(R.drawable.cloud_2);
        bitmapArray[2] = returnScaledBitmap(R.drawable.cloud_3);
        stars = new MenuStars(context, 25);
        setDefaultValues();
    }

    /**
     * Decodes bounds only to get the raw size, then decodes the full bitmap and scales it; 200x100
     * at factor 1.5 gives 300x150.
     */
    private Bitmap returnScaledBitmap(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), res), Math.round(options.outWidth * getScaleFactor(context)), Math.round(options.outHeight * getScaleFactor(context)), true);
    }

    /**
     * Sets default values / positions of the cloud
     */
    public void setDefaultValues() {
        // Every cloud gets its height from the first bitmap; nextInt throws if height minus half
        // the bitmap height is not positive.
        cloudTop = rand.nextInt(height - (bitmapArray[0].getHeight() / 2));
        cloudLeft = width;
        canDisplay = false;
        isShowing = false;
        cloudPaint = new Paint();
    }

    /**
     * Renders the cloud on the canvas
     *
     * @param mCanvas Canvas
     */
    public void render(Canvas mCanvas, int score) {
        if (state == State.WAITING) {
            stars.render(mCanvas, false);
        } else {
            stars.render(mCanvas, true);
        }
        // Once set, canDisplay stays true until setDefaultValues clears it.
        if (score > 150 && !canDisplay)
            canDisplay = true;

        if (canDisplay) {
            if (isShowing) {
                // The cloud is hidden only after its right edge, measured with the first bitmap's
                // width, passes x 0.
                if ((cloudLeft + bitmapArray[0].getWidth()) < 0) {
                    isShowing = false;
                } else {
                    if (state == State.RUNNING) {
                        cloudLeft -= MOVE_BLOCK_SIZE;
                    }
                    mCanvas.drawBitmap(bitmapArray[randomCloud], cloudLeft, cloudTop, cloudPaint);
                }
            } else {
                // randNum is 0 to 29; 0 makes score % randNum NaN, so no spawn, while 5 spawns at
                // scores 155 and 160.
                double randNum = Math.floor(Math.random() * 30);
                if (score % randNum == 0) {
                    createRandomBlock();
                }
            }
        }
    }

    /**
     * Creates a new CloudBlock
     */
    private void createRandomBlock() {
        isShowing = true;
        randomCloud = generateRandomNumber(0, 2);
        cloudTop = rand.nextInt(height - (bitmapArray[0].getHeight() / 2));
        cloudLeft = width;
    }

    /**
     * Recycles runtime cached bitmaps
     */
    public void recycleBitmap() {
        for (Bitmap bitmap : bitmapArray) {
            bitmap.recycle();
        }
    }
}
