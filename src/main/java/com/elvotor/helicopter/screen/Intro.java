/*
 * Plays the opening splash: after a short delay a white layer fades in over black and shows a
 * bobbing logo with a pulsing shadow and two developer text lines, starts the intro sound once,
 * holds, then fades out and marks itself finished. All timing comes from counting render calls, so
 * speed follows the frame rate. Settings are read from the "settings" preferences, which are wiped
 * on the first run that finds resetRunBool missing or true.
 */
package com.elvotor.helicopter.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.model.Sprite;

public class Intro extends Sprite {

    public static final float DEFAULT_VOLUME_MUSIC = 0.4f;

    private static final int COLOR_BG_FINISH = Color.BLACK;
    private static final int COLOR_TEXT = Color.BLACK;
    private static final int COLOR_BACK = Color.WHITE;

    private static final int CENTER_SPACE = 15;
    private static final int TEXT_SPACE_H = 15;

    /**
     * playMusic is only reached while this is false; render sets it on the first full-white frame.
     */
    public boolean isSoundPlaying;

    public Rect rectDeveloper1;
    public Rect rectDeveloper2;

    private final Typeface tfLogo;
    private final String textDeveloper1;
    private final String textDeveloper2;

    private Bitmap bmpLogo;
    private Bitmap bmpLogoShadow;
    private Paint paint;

    private MediaPlayer playerGameMusic;

    private final Context context;

    /**
     * Alpha of the white layer and the text; alphaBgPaint moves the opposite way, so the two sum
     * to 255 during fades.
     */
    private int alphaBg;
    private int alphaBgPaint;
    private int counterFadeOut;
    /**
     * Frames waited before anything animates; setDefaultValues does not reset it.
     */
    private int counterStart;
    private int shadowAlpha;
    private int alphaShift;

    /**
     * Largest bob distance; shiftCounter moves between 0 and this value.
     */
    private float ghostShift;
    private float shiftCounter;
    private float shiftMultiplier;

    private boolean fadingOut;
    private boolean gameMusicState;
    private boolean canFinish;

    public Intro(Context context) {
        super(context);
        this.context = context;

        getValues();

        textDeveloper1 = context.getResources().getString(R.string.developer_name_1);
        textDeveloper2 = context.getResources().getString(R.string.developer_name_2);

        tfLogo = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_logo_2));

        rectDeveloper1 = new Rect();
        rectDeveloper2 = new Rect();

        // Measures the developer texts with tfLogo, so it must stay after both are assigned.
        getBitmaps();

        setDefaultValues();
    }

    private void getBitmaps() {
        // getLogoSize returns an int, so this resolves to the int overload. The logo
        // becomes a square of that many pixels, e.g. 540 x 540 at height 1080.
        bmpLogo = returnScaledBitmap(R.drawable.logo, getLogoSize());
        
        bmpLogoShadow = returnScaledBitmapWH(R.drawable.logo_shadow, getLogoSize());
        
        ghostShift = height / 17.0f;
        shiftCounter = height / 17.0f;
        shiftMultiplier = 1.5f;
        // At height 1020, ghostShift is 60 and alphaShift is round(4.25) = 4, so shadowAlpha peaks
        // at 240.
        alphaShift = Math.round(255 / shiftCounter);
        shadowAlpha = 0;

        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);

        paint.setTypeface(tfLogo);
        paint.setTextSize(height / 8f);
        paint.setStyle(Paint.Style.FILL);
        // Measured once at text size height/8 and reused by render for layout, which sets the same
        // typeface and size.
        paint.getTextBounds(textDeveloper2, 0, textDeveloper2.length(), rectDeveloper2);
        paint.getTextBounds(textDeveloper1, 0, textDeveloper1.length(), rectDeveloper1);
    }

    private void getValues() {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The default true sends a fresh install down the clearing path too.
        boolean resetSettingsAfterUpdate = settings.getBoolean("resetRunBool", true);

        if (resetSettingsAfterUpdate) {
            SharedPreferences.Editor editor = settings.edit();
            // Wipes every stored setting, then writes resetRunBool false in a second commit so
            // later runs skip this.
            editor.clear();
            editor.commit();
            editor = settings.edit();
            editor.putBoolean("resetRunBool", false);
            editor.commit();
        }
        // Read after any wipe, so a wiped store gives the default true and music plays.
        gameMusicState = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("gameMusicBool", true);
    }

    public void setDefaultValues() {
        // Starts with the white layer hidden and the black base opaque.
        alphaBg = 0;
        alphaBgPaint = 255;
        counterFadeOut = 0;
        canFinish = false;
    }

    public void render(Canvas canvas) {
        // The black base is drawn even when isRunning is false.
        paint.setColor(COLOR_BG_FINISH);
        paint.setAlpha(alphaBgPaint);
        canvas.drawPaint(paint);

        if (isRunning) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(tfLogo);
            paint.setTextSize(height / 8f);
            paint.setColor(COLOR_BACK);
            paint.setAlpha(alphaBg);
            canvas.drawPaint(paint);
            if (!bmpLogo.isRecycled()) {
                // counterStart counts up for 31 frames before the animation begins.
                if (counterStart > 30) {
                    if (fadingOut) {
                        // Fade out: 17 steps of 15 take alphaBg from 255 to 0, and the next frame
                        // sets canFinish and calls changeState.
                        if (alphaBg > 0) {
                            alphaBg -= 15;
                            alphaBgPaint += 15;
                        } else {
                            if (alphaBg <= 0) {
                                alphaBg = 0;
                                canFinish = true;
                                changeState();
                            }
                        }
                    } else {
                        // Fade in: 0 to 255 in 17 frames, then about 120 frames at full white
                        // before fadingOut is set.
                        if (alphaBg < 255) {
                            alphaBg += 15;
                            alphaBgPaint -= 15;
                        } else if (alphaBg >= 255) {
                            alphaBg = 255;
                            if (counterFadeOut < 120) {
                                counterFadeOut++;
                            } else {
                                fadingOut = true;
                            }
                            if (!isSoundPlaying) {
                                isSoundPlaying = true;
                                playMusic(R.raw.intro);
                            }
                        }
                    }

                    // shiftCounter starts at ghostShift, so the first frame flips the step to
                    // -1.5; it then walks to 0 and back, e.g. 40 frames per leg when ghostShift is
                    // 60.
                    if (shiftCounter >= ghostShift || shiftCounter <= 0) {
                        shiftMultiplier *= -1.0f;
                    }

                    shiftCounter += shiftMultiplier;
                    // The shadow is strongest when the logo is lowest; the clamp covers any
                    // overshoot past either bound when the step does not divide ghostShift evenly.
                    shadowAlpha = (int) (shiftCounter * alphaShift);

                    if (shadowAlpha < 0) {
                        shadowAlpha = 0;
                    } else if (shadowAlpha > 255) {
                        shadowAlpha = 255;
                    }

                    paint.setColor(COLOR_TEXT);
                    paint.setAlpha(alphaBg);

                    // Developer2 starts just right of centre below the middle line; developer1 is
                    // centred over its width above that line.
                    canvas.drawText(textDeveloper1, width / 2 + CENTER_SPACE + rectDeveloper2.width() / 2 - rectDeveloper1.width() / 2, height / 2 - TEXT_SPACE_H, paint);

                    canvas.drawText(textDeveloper2, width / 2 + CENTER_SPACE, height / 2 + rectDeveloper2.height() + TEXT_SPACE_H, paint);

                    // The logo's right edge sits CENTER_SPACE left of centre; the offset
                    // shiftCounter - ghostShift lies between -ghostShift and 0, so the logo rises
                    // from its centred position and settles back.
                    canvas.drawBitmap(bmpLogo, width / 2 - bmpLogo.getWidth() - CENTER_SPACE, (int) ((height / 2 - bmpLogo.getHeight() / 2) + shiftCounter - ghostShift), paint);

                    paint.setAlpha(shadowAlpha);

                    // The shadow stays below the logo's resting bottom edge; only its alpha
                    // changes.
                    canvas.drawBitmap(bmpLogoShadow, width / 2 - bmpLogoShadow.getWidth() - CENTER_SPACE, height / 2 + bmpLogo.getHeight() / 2 + CENTER_SPACE, paint);

                    paint.setColor(COLOR_TEXT);
                    paint.setAlpha(alphaBgPaint);
                } else {
                    counterStart++;
                }
            }
        }
    }

    /**
     * Does nothing when music is off. Any earlier player is reset and released before a new one is
     * made, and the sound plays once at DEFAULT_VOLUME_MUSIC on both channels.
     */
    private void playMusic(int soundId) {
        if (gameMusicState) {
            if (playerGameMusic != null) {
                playerGameMusic.reset();
                playerGameMusic.release();
            }
            playerGameMusic = MediaPlayer.create(context, soundId);
            playerGameMusic.setLooping(false);
            playerGameMusic.setVolume(DEFAULT_VOLUME_MUSIC, DEFAULT_VOLUME_MUSIC);
            playerGameMusic.seekTo(0);
            playerGameMusic.start();
        }
    }

    /**
     * Only the logo is recycled; render then skips all logo drawing and stops its counters, while
     * both background layers are still drawn.
     */
    public void recycleBitmap() {
        bmpLogo.recycle();
    }

    public void setCanFinish(boolean canFinish) {
        this.canFinish = canFinish;
    }

    public boolean isFinished() {
        return canFinish;
    }

    /**
     * Division comes first, so the remainder is dropped: height 1085 gives 108 * 5 = 540.
     */
    public int getLogoSize() {
        return height / 10 * 5;
    }

    /**
     * Scales both sides by desiredScale without filtering.
     */
    public Bitmap returnScaledBitmap(int bitmap, float desiredScale) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), bitmap, bitmapOptions);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), Math.round(bitmapOptions.outWidth * desiredScale), Math.round(bitmapOptions.outHeight * desiredScale), false);
    }

    /**
     * The result is desiredSize on each side, whatever the source aspect.
     */
    public Bitmap returnScaledBitmap(int bitmap, int desiredSize) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), bitmap, bitmapOptions);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), desiredSize, desiredSize, false);
    }

    /**
     * Width as given and height fixed at a fifteenth of the screen, e.g. 540 × 72 at height 1080.
     */
    public Bitmap returnScaledBitmapWH(int bitmap, int desiredWidth) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), bitmap, bitmapOptions);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), desiredWidth, height / 15, false);
    }
}
