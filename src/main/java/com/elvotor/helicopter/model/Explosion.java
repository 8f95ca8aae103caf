package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvotor.helicopter.R;

/**
 * Class represents explosion logic and effects.
 */
public class Explosion extends Sprite {

    private final Context context;
    private final Bitmap explosion;
    private final int blockSizeW, blockSizeH;
    private int row = 0, column = 0, counter;
    private Paint explPaint;

    public Explosion(Context context) {
        super(context);
        this.context = context;
        // load and scale bitmaps
        explosion = returnScaledBitmap(R.drawable.explosion);
        // obtain size for part of the explosion bitmap
        blockSizeW = explosion.getWidth() / 4;
        blockSizeH = explosion.getHeight() / 4;
        setDefaultValues();
    }

    /**
     * Sets default values
     */
    public void setDefaultValues() {
        row = 0;
        column = 0;
        counter = 0;
        explPaint = new Paint();
    }

    /**
     * Returns scaled bitmap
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
     * Draws the explosion Bitmap on the canvas
     *
     * @param mCanvas Canvas
     */
    public void render(Canvas mCanvas, Rect rect) {
        // if the state isn't running, return
        if (state != State.RUNNING)
            return;
        counter++;
        // counter is always 1 here, so a new frame is drawn on every RUNNING call.
        if (counter == 1) {
            counter = 0;
            // The source is cell (column, row). The destination copies rect, so the frame
            // stretches to the caller's area.
            mCanvas.drawBitmap(explosion, new Rect(column * blockSizeW, row * blockSizeH, (column * blockSizeW) + blockSizeW, (row * blockSizeH) + blockSizeH), new Rect(rect), explPaint);
            column++;
            if (column > 3) {
                column = 0;
                row++;
            }
            // After the 16th frame the state becomes WAITING, and render draws nothing until it is
            // RUNNING again. setDefaultValues resets the grid.
            if (row > 3) {
                state = State.WAITING;
            }
        }
    }

    @Override
    public float getScaleFactor(Context mContext) {
        // Scales to screen width: a width of 1024 gives 2.0.
        return (width / 512f);
    }

    /**
     * Recycles the Runtime cached bitmaps
     */
    public void recycleBitmap() {
        explosion.recycle();
    }
}
