package com.elvotor.helicopter.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvotor.helicopter.main.MainActivity;

/**
 * This class represents game main character - Helicopter.
 * Part of game logic is implemented here. Controls up and down movement of character on
 * the canvas.
 */
public class Heli extends Sprite {

    private final SharedPreferences settings;
    private final Context context;
    // coordinates of the Heli
    public int posX, posY;
    public double momentum = 0.0d;
    public State state = State.WAITING;
    // helicopter sprite frame counters
    private int frameIndex, frameTicks;
    private Bitmap[] bitmapArray;
    private Paint heliPaint;

    public Heli(Context context) {
        super(context);
        this.context = context;
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // get selected sprite pack resource name from shared prefs
        String spritePack = settings.getString("spritePackString", "sprite_heli");
        // get selected sprite pack
        int spritePackId = settings.getInt("spritePackIdInt", 0);
        // get bitmaps from that sprite pack
        int resId = context.getResources().getIdentifier(spritePack, "array", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and the lookup with 0 throws. The pack name
        // in settings must therefore match an array resource.
        String[] sprite = context.getResources().getStringArray(resId);
        // add chars for achievements
        // 'char0', 'char1', ...
        SharedPreferences.Editor editor = settings.edit();
        // Committed synchronously before checkSprites reads it, so the current pack counts toward
        // the total.
        editor.putBoolean("char" + spritePackId, true);
        editor.commit();
        // check if all characters were used
        checkSprites();
        // Load and scale all the bitmaps needed for helicopter.
        bitmapArray = new Bitmap[sprite.length];
        for (int i = 0; i < sprite.length; i++) {
            // dynamic generating Bitmaps from sprites
            resId = context.getResources().getIdentifier(sprite[i], "drawable", context.getPackageName());
            bitmapArray[i] = returnScaledBitmap(resId);
        }
        // Set Heli default coordinates
        setDefaultPos();
    }

    /**
     * Checks if all the characters are used for eligibility to get a special achievement
     */
    private void checkSprites() {
        boolean shouldBeUnlocked = true;
        // Requires the flags char0 through char15 to all be true.
        for (int i = 0; i < 16; i++) {
            boolean value = settings.getBoolean("char" + i, false);
            if (!value) {
                shouldBeUnlocked = false;
                break;
            }
        }
        if (shouldBeUnlocked) {
            // The exception is swallowed, so a context that is not MainActivity simply skips the
            // achievement.
            try {
                ((MainActivity) context).unlockEveryCharAchievement();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets default position of Helicopter
     */
    public void setDefaultPos() {
        posX = heliWidthPos();
        // Centers vertically using the first frame's height. getHeliRect also uses frame 0's size
        // for every frame.
        posY = (height / 2) - (bitmapArray[0].getHeight() / 2);
        momentum = 0;
        frameIndex = 0;
        frameTicks = 0;
        heliPaint = new Paint();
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
     * Draw the Heli on the canvas
     *
     * @param mCanvas Canvas
     */
    public void render(Canvas mCanvas, boolean touch) {
        // areBitmapsUsable returns true only when every frame is still usable. Drawing stops once
        // any frame is recycled.
        if (!areBitmapsUsable())
            return;
        if (state == State.RUNNING) {
            // Y grows downward: a touch lowers momentum by 0.5 per frame, otherwise it rises by
            // 0.4.
            momentum += (touch ? -0.5d : 0.4d);
            // The compound assignment truncates toward zero: posY 100 with momentum 0.4 stays 100.
            // Movement starts once the momentum's magnitude reaches 1.
            posY += momentum;
            mCanvas.drawBitmap(bitmapArray[frameIndex], posX, posY, heliPaint);
            frameTicks++;
            // The frame advances every 3 calls and wraps after the last bitmap.
            if (frameTicks > 2) {
                frameTicks = 0;
                frameIndex++;
                if (frameIndex > bitmapArray.length - 1) {
                    frameIndex = 0;
                }
            }
        } else if (state == State.WAITING) {
            mCanvas.drawBitmap(bitmapArray[frameIndex], posX, posY, heliPaint);
        }
    }

    /**
     * Check if bitmaps are recycled.
     *
     * @return true if none of the bitmaps is recycled
     */
    private boolean areBitmapsUsable() {
        boolean usable = true;
        for (Bitmap bitmap : bitmapArray) {
            if (bitmap.isRecycled()) {
                usable = false;
                break;
            }
        }
        return usable;
    }

    /**
     * Gets the best X position of Helicopter
     *
     * @return X position
     */
    public int heliWidthPos() {
        // Integer division happens first: a width of 1080 gives 72 * 2 = 144.
        return (width / 15) * 2;
    }

    /**
     * Gets the rect occupied by the Heli.
     *
     * @return A rect with Heli coordinates
     */
    public Rect getHeliRect() {
        return new Rect(posX, posY, posX + bitmapArray[0].getWidth(), posY + bitmapArray[0].getHeight());
    }

    /**
     * Recycles Runtime cached bitmaps
     */
    public void recycleBitmap() {
        for (Bitmap bitmap : bitmapArray) {
            bitmap.recycle();
        }
    }
}
