/*
 * Draws an animated main menu on a Canvas and answers hit tests for its text buttons and corner
 * icons. The constructor loads and scales the bitmaps, measures the title once and resets the
 * animation state. Each render call then advances that state by one step: the title fades in, then
 * the three text buttons fade in and slide toward the center while the icon rows slide in from the
 * top and bottom edges. render also stores the connection and unlock flags and re-measures the
 * button texts. The isColliding methods read those values and the current slide offsets, so their
 * answers follow what was last drawn.
 */
package com.elvotor.helicopter.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.MainGamePanel;
import com.elvotor.helicopter.model.MenuStars;
import com.elvotor.helicopter.model.Sprite;

public class MainMenu extends Sprite {

    private final Context context;
    /**
     * counter limits the title fade to every second render call; frameTicks and frameIndex choose
     * the helicopter animation frame.
     */
    private int counter, frameTicks, frameIndex;
    private Paint paint;
    /**
     * Two-digit hex alpha strings placed in front of six-digit RGB strings to build #AARRGGBB
     * colors; colorValueApp and colorValueBtn hold the same alphas as ints.
     */
    private String colorAlphaApp = "00";
    private String colorAlphaBtn = "00";
    private static final String COLOR_TEXT = "333333";
    private static final String COLOR_TEXT_SELECTED = "808080";
    private static final int COLOR_TEXT_SHADOW = 0x66ffffff;
    private static final int COLOR_BACK = 0xffc3ccb5;
    /**
     * Offset in pixels of the title shadow from the title, to the right and down.
     */
    private static final int TEXT_SHIFT_H = 5, TEXT_SHIFT_W = 5;

    private final String textAppName;
    private final String textPlay;
    private final String textSettings;
    private final String textExit;

    private final Typeface tfBold;
    private final Typeface tfNormal;

    /**
     * rectText is measured once in setPaint. The three button rects are re-measured on every
     * render and read by the hit tests, so they stay empty until the first render.
     */
    public Rect rectText;
    public Rect rectDeveloper;
    public Rect rectPlayText;
    public Rect rectSettText;
    public Rect rectExitText;

    public Bitmap heli_1, heli_2;
    public Bitmap gplay, gplayDis;

    public Bitmap achievement, leaderboard;

    public Bitmap fb, twitter, web;
    public Bitmap rate;
    public Bitmap ads;

    private int colorValueApp, colorValueBtn;

    private final MenuStars stars;

    /**
     * Helicopter animation frames indexed by frameIndex; both helicopters draw the same frame.
     */
    private final Bitmap[] bitmapArray;

    /**
     * Slide offsets added to both drawn and tested positions; they start at plus or minus width/5
     * and move toward zero by shiftTrail per step.
     */
    private int shiftToLeft, shiftToRight, shiftToUp, shiftToDown;
    private int shiftTrail;

    private final SharedPreferences settings;

    /**
     * Gap in pixels between the title and each helicopter, and between the text buttons.
     */
    private static final int BTN_SPACE = 30;
    /**
     * Margin to the screen edge and gap between corner icons, in pixels.
     */
    private static final int DEVELOPER_SPACE = 15;

    private boolean isConnected, isUnlocked;

    /**
     * Mirrors the helicopter frame drawn to the right of the title; built in setPaint.
     */
    private Matrix flipHorizontalMatrix;

    public MainMenu(Context context) {
        super(context);

        this.context = context;
        textAppName = MainGamePanel.content.getText("app_name");
        textPlay = MainGamePanel.content.getText("play");
        textSettings = MainGamePanel.content.getText("settings");
        textExit = MainGamePanel.content.getText("exit");

        tfBold = Typeface.createFromAsset(
                context.getResources().getAssets(), context.getResources().getString(R.string.text_bold));
        tfNormal = Typeface.createFromAsset(
                context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));

        rectText = new Rect();
        rectDeveloper = new Rect();
        rectPlayText = new Rect();
        rectSettText = new Rect();
        rectExitText = new Rect();

        // The helicopters are scaled with getScaleFactor, the icons with getScaleFactorIcon
        // (height/1600).
        heli_1 = returnScaledBitmap(R.drawable.heli1, getScaleFactor(context));
        heli_2 = returnScaledBitmap(R.drawable.heli2, getScaleFactor(context));

        gplay = returnScaledBitmap(R.drawable.play, getScaleFactorIcon(context));
        gplayDis = returnScaledBitmap(R.drawable.play_dis, getScaleFactorIcon(context));
        achievement = returnScaledBitmap(R.drawable.achievement, getScaleFactorIcon(context));
        leaderboard = returnScaledBitmap(R.drawable.leaderboard, getScaleFactorIcon(context));

        fb = returnScaledBitmap(R.drawable.fb, getScaleFactorIcon(context));
        twitter = returnScaledBitmap(R.drawable.twitter, getScaleFactorIcon(context));
        web = returnScaledBitmap(R.drawable.web, getScaleFactorIcon(context));
        rate = returnScaledBitmap(R.drawable.rate, getScaleFactorIcon(context));
        ads = returnScaledBitmap(R.drawable.ads, getScaleFactorIcon(context));

        stars = new MenuStars(context, 50);

        bitmapArray = new Bitmap[2];

        bitmapArray[0] = heli_1;
        bitmapArray[1] = heli_2;

        settings = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // setPaint reads heli_1's size, so the bitmaps must be loaded before it runs;
        // setDefaultValues derives the slide offsets from width.
        setDefaultValues();
        setPaint();
    }

    /**
     * Measures the title with the same typeface, size and 0.8 horizontal scale that render uses,
     * so rectText matches the drawn title.
     */
    private void setPaint() {
        paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(tfBold);
        paint.setTextSize(getAppNameTextMetrics());
        paint.setTextScaleX(0.8f);
        paint.getTextBounds(textAppName, 0, textAppName.length(), rectText);

        flipHorizontalMatrix = new Matrix();
        // Scaling x by -1 maps a bitmap column at x to -x, so after translating by T the mirrored
        // image spans from T minus the bitmap width to T. That places it BTN_SPACE to the right of
        // the title's right edge, matching the left helicopter's gap.
        flipHorizontalMatrix.setScale(-1, 1);
        flipHorizontalMatrix.postTranslate(width / 2 + rectText.width() / 2 + heli_1.getWidth() + BTN_SPACE, height / 4 - heli_1.getHeight() / 2);

    }

    /**
     * Decodes twice. The bounds-only pass fills outWidth and outHeight without allocating pixels,
     * then the full bitmap is scaled to those sizes times scaleFactor, rounded; for example, 200
     * by 100 with a factor of 0.5 gives 100 by 50.
     */
    private Bitmap returnScaledBitmap(int bitmapId, float scaleFactor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), bitmapId, options);

        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmapId),
                Math.round(options.outWidth * scaleFactor),
                Math.round(options.outHeight * scaleFactor), true);
    }

    /**
     * Restarts the intro: both alphas go back to 0 and the slide offsets back to a fifth of the
     * width. shiftTrail is a twentieth of that in integer division, so a width below 100 gives a
     * step of 0 and nothing slides in.
     */
    public void setDefaultValues() {
        frameTicks = 0;
        frameIndex = 0;

        colorAlphaApp = "00";
        colorValueApp = Integer.parseInt(colorAlphaApp, 16);

        colorAlphaBtn = "00";
        colorValueBtn = Integer.parseInt(colorAlphaBtn, 16);
        counter = 0;

        shiftToLeft = width / 5;
        shiftToRight = -1 * (width / 5);
        shiftToUp = width / 5;
        shiftToDown = -1 * (width / 5);
        shiftTrail = shiftToLeft / 20;
    }

    /**
     * Does nothing once either helicopter bitmap has been recycled. Each call is one animation
     * step, so the intro speed depends on how often this is called.
     */
    public void render(Canvas canvas, boolean isConnected, boolean isUnlocked) {

        this.isConnected = isConnected;
        this.isUnlocked = isUnlocked;


        if (!heli_1.isRecycled() && !heli_2.isRecycled()) {
            paint.setColor(COLOR_BACK);
            // drawPaint fills the whole canvas with the background color, covering the previous
            // frame.
            canvas.drawPaint(paint);

            counter++;
            // The title alpha rises by 15 on every second call (0, 15, ..., 240, 255) and stops
            // because 255 > 250. Only 15 has a one-digit hex form, so it is padded to 0f to keep
            // the color string at eight digits.
            if (counter >= 2) {
                counter = 0;
                if (colorValueApp <= 250) {
                    colorValueApp = colorValueApp + 15;
                    colorAlphaApp = Integer.toHexString(colorValueApp);
                    if (colorAlphaApp.length() == 1) {
                        colorAlphaApp = "0" + colorAlphaApp;
                    }
                }
            }

            stars.render(canvas, false);

            // The title paint settings are set again because the button drawing below leaves a
            // different typeface and size on the shared paint.
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(tfBold);
            paint.setTextSize(getAppNameTextMetrics());
            paint.setTextScaleX(0.8f);
            paint.setColor(COLOR_TEXT_SHADOW);
            // The shadow is drawn first, at the fixed COLOR_TEXT_SHADOW alpha, so the title paints
            // over it. drawText takes a baseline, so half the text height is added to center the
            // title on height/4.
            canvas.drawText(textAppName,
                    width / 2 - rectText.width() / 2 + TEXT_SHIFT_W,
                    height / 4 + rectText.height() / 2 + TEXT_SHIFT_H,
                    paint);

            paint.setColor(Color.parseColor("#" + colorAlphaApp + COLOR_TEXT));
            paint.setAlpha(colorValueApp);
            canvas.drawText(textAppName,
                    width / 2 - rectText.width() / 2,
                    height / 4 + rectText.height() / 2,
                    paint);

            // frameTicks goes 1, 2, 3, so the helicopter frame advances every third frame and wraps
            // around bitmapArray.
            frameTicks++;
            if (frameTicks > 2) {
                frameTicks = 0;
                frameIndex++;

                if (frameIndex > bitmapArray.length - 1) {
                    frameIndex = 0;
                }
            }

            // The left helicopter sits BTN_SPACE left of the title and is centered vertically on
            // height/4.
            canvas.drawBitmap(bitmapArray[frameIndex], width / 2 - rectText.width() / 2 - heli_1.getWidth() - BTN_SPACE,
                    height / 4 - heli_1.getHeight() / 2, paint);

            canvas.drawBitmap(bitmapArray[frameIndex], flipHorizontalMatrix, paint);

            paint.setColor(COLOR_BACK);
            // Buttons and icons start moving only after the title alpha reaches 255. The button
            // alpha then rises by 5 per call from 0 to 250 and stops; 5, 10 and 15 are padded to
            // 05, 0a and 0f.
            if (colorValueApp > 250) {
                if (colorValueBtn < 250) {
                    colorValueBtn = colorValueBtn + 5;
                    colorAlphaBtn = Integer.toHexString(colorValueBtn);
                    if (colorAlphaBtn.length() == 1) {
                        colorAlphaBtn = "0" + colorAlphaBtn;
                    }
                }

                // Each offset moves by shiftTrail until it crosses its bound, so the last step can
                // pass zero. With width 1080 the offset is 216 and the step 10, so shiftToLeft
                // ends at -4 and shiftToRight at 4.
                if (shiftToLeft > 5) {
                    shiftToLeft -= shiftTrail;
                }

                if (shiftToRight < 0) {
                    shiftToRight += shiftTrail;
                }
                if (shiftToUp > 0) {
                    shiftToUp -= shiftTrail;
                }
                if (shiftToDown < 0) {
                    shiftToDown += shiftTrail;
                }
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(tfNormal);
            paint.setTextSize(getBtnTextMetrics());

            // The button texts are measured at button size on every call; the drawing below and
            // the hit tests both read these bounds.
            paint.getTextBounds(textPlay, 0, textPlay.length(), rectPlayText);
            paint.getTextBounds(textSettings, 0, textSettings.length(), rectSettText);
            paint.getTextBounds(textExit, 0, textExit.length(), rectExitText);

            // Play and exit start width/5 left of center and settings starts width/5 right of it,
            // each moving toward center. When a button's touch flag is set, it is drawn in the
            // lighter selected color.
            paint.setColor(Color.parseColor("#" + colorAlphaBtn + (isPlayTouched ? COLOR_TEXT_SELECTED : COLOR_TEXT)));
            canvas.drawText(textPlay,
                    width / 2 - rectPlayText.width() / 2 + shiftToRight,
                    height / 4 * 2 + rectPlayText.height() / 2,
                    paint);

            paint.setColor(Color.parseColor("#" + colorAlphaBtn + (isSettingsTouched ? COLOR_TEXT_SELECTED : COLOR_TEXT)));
            // The settings baseline sits its own height plus BTN_SPACE below the point half the
            // play text height under height/2. Exit is stacked one more gap below.
            canvas.drawText(textSettings,
                    width / 2 - rectSettText.width() / 2 + shiftToLeft,
                    height / 4 * 2 + rectSettText.height() + rectPlayText.height() / 2 + BTN_SPACE,
                    paint);

            paint.setColor(Color.parseColor("#" + colorAlphaBtn + (isExitTouched ? COLOR_TEXT_SELECTED : COLOR_TEXT)));
            canvas.drawText(textExit,
                    width / 2 - rectExitText.width() / 2 + shiftToRight,
                    height / 4 * 2 + rectSettText.height() + rectPlayText.height()
                            + rectExitText.height() / 2 + BTN_SPACE * 2,
                    paint);

            // Icons use the title alpha, or a fixed 150 while their touch flag is set. The top row
            // is offset by shiftToDown, so it starts above the screen edge. When connected,
            // gplayDis is drawn in place of gplay.
            paint.setAlpha(isGPlayTouched ? 150 : colorValueApp);
            canvas.drawBitmap(isConnected ? gplayDis : gplay,
                    DEVELOPER_SPACE, DEVELOPER_SPACE + shiftToDown, paint);

            paint.setAlpha(isAchievTouched ? 150 : colorValueApp);
            // Achievements and leaderboard are drawn only when connected, in a row to the right of
            // the first icon, separated by DEVELOPER_SPACE.
            if (isConnected) {
                canvas.drawBitmap(achievement,
                        DEVELOPER_SPACE + gplay.getWidth() + DEVELOPER_SPACE, DEVELOPER_SPACE + shiftToDown, paint);
            }

            paint.setAlpha(isLeaderTouched ? 150 : colorValueApp);
            if (isConnected) {
                canvas.drawBitmap(leaderboard,
                        DEVELOPER_SPACE + gplay.getWidth() + DEVELOPER_SPACE * 2 + achievement.getWidth(),
                        DEVELOPER_SPACE + shiftToDown,
                        paint);
            }

            if (!isUnlocked) {
                // Until the button alpha reaches 230, the ads icon follows the button fade; after
                // that it uses 100 when touched and the title alpha otherwise.
                paint.setAlpha(colorValueBtn < 230 ? colorValueBtn : (isAdsTouched ? 100 : colorValueApp));
                canvas.drawBitmap(ads,
                        width - DEVELOPER_SPACE - ads.getWidth(),
                        DEVELOPER_SPACE + shiftToDown, paint);
            }


            paint.setAlpha(isLeaderTouched ? 150 : colorValueApp);
            if (isConnected) {
                canvas.drawBitmap(leaderboard,
                        DEVELOPER_SPACE + gplay.getWidth() + DEVELOPER_SPACE * 2 + achievement.getWidth(),
                        DEVELOPER_SPACE + shiftToDown,
                        paint);
            }

            // Bottom icons are offset by shiftToUp, so they start below the screen. Twitter sits
            // above fb, web to the right of fb, and rate in the bottom-right corner.
            paint.setAlpha(isFbTouched ? 150 : colorValueApp);
            canvas.drawBitmap(fb,
                    DEVELOPER_SPACE,
                    height - DEVELOPER_SPACE - fb.getHeight() + shiftToUp, paint);

            paint.setAlpha(isTwitterTouched ? 150 : colorValueApp);
            canvas.drawBitmap(twitter,
                    DEVELOPER_SPACE,
                    height - DEVELOPER_SPACE * 2 - fb.getHeight() - twitter.getHeight() + shiftToUp,
                    paint);

            paint.setAlpha(isWebTouched ? 150 : colorValueApp);
            canvas.drawBitmap(web,
                    DEVELOPER_SPACE + fb.getWidth() + DEVELOPER_SPACE,
                    height - DEVELOPER_SPACE - web.getHeight() + shiftToUp, paint);

            paint.setAlpha(isRateTouched ? 150 : colorValueApp);
            canvas.drawBitmap(rate,
                    width - rate.getWidth() - DEVELOPER_SPACE,
                    height - DEVELOPER_SPACE - rate.getHeight() + shiftToUp, paint);
        }
    }

    /**
     * The hit tests read isConnected/isUnlocked as stored by the last render call and the current
     * slide offsets. Most of them pad the drawn area by TOUCH_TOLLERANCE (20 px).
     */
    public boolean isCollidingAds(float x, float y) {
        if (!isUnlocked) {
            // Spans from the ads icon's left edge to the screen edge, and from the top to the
            // icon's bottom plus one margin. It never matches once unlocked, since the icon is
            // then not drawn.
            return x > width - DEVELOPER_SPACE - ads.getWidth() && x < width
                && y > 0 && y < ads.getHeight() + DEVELOPER_SPACE * 2 + shiftToDown;
        } else {
            return false;
        }
    }

    public boolean isCollidingGPlay(float x, float y) {
        // Covers the top-left corner from 0, margin included, whatever the connection state.
        return x > 0 && x < gplay.getWidth() + DEVELOPER_SPACE + TOUCH_TOLLERANCE
                && y > 0 && y < gplay.getHeight() + DEVELOPER_SPACE + shiftToDown + TOUCH_TOLLERANCE;
    }

    public boolean isCollidingAchiev(float x, float y) {
        // Returns false when not connected, matching render, which then skips this icon. The x
        // range is exactly the drawn icon, with no tolerance.
        return isConnected && x > gplay.getWidth() + DEVELOPER_SPACE * 2
                && x < gplay.getWidth() + DEVELOPER_SPACE * 2 + achievement.getWidth()
                && y > 0 && y < gplay.getHeight() + DEVELOPER_SPACE + shiftToDown + TOUCH_TOLLERANCE;
    }

    public boolean isCollidingLeader(float x, float y) {
        return isConnected && x > gplay.getWidth() + DEVELOPER_SPACE * 3 + achievement.getWidth()
                && x < gplay.getWidth() + DEVELOPER_SPACE * 3 + achievement.getWidth() + leaderboard.getWidth()
                && y > 0 && y < gplay.getHeight() + DEVELOPER_SPACE + shiftToDown + TOUCH_TOLLERANCE;
    }

    public boolean isCollidingTxt_Play(float x, float y) {
        // The vertical range runs from height/2 to the play text baseline, widened by the
        // tolerance, and the x range moves with shiftToRight.
        return x > width / 2 - rectPlayText.width() / 2 + shiftToRight - TOUCH_TOLLERANCE
                && x < width / 2 - rectPlayText.width() / 2 + shiftToRight + rectPlayText.width() + TOUCH_TOLLERANCE
                && y > height / 4 * 2 - TOUCH_TOLLERANCE
                && y < height / 4 * 2 + rectPlayText.height() / 2 + TOUCH_TOLLERANCE;
    }

    public boolean isCollidingTxt_Sett(float x, float y) {
        // The vertical range spans the settings text height and ends at its baseline as drawn in
        // render.
        return x > width / 2 - rectSettText.width() / 2 + shiftToLeft - TOUCH_TOLLERANCE
                && x < width / 2 - rectSettText.width() / 2 + shiftToLeft + rectSettText.width() + TOUCH_TOLLERANCE
                && y > height / 4 * 2 + rectPlayText.height() / 2 + BTN_SPACE - TOUCH_TOLLERANCE
                && y < height / 4 * 2 + rectSettText.height() + rectPlayText.height() / 2 + BTN_SPACE + TOUCH_TOLLERANCE;
    }

    public boolean isCollidingTxt_Exit(float x, float y) {
        // Runs from half the exit text height above its drawn baseline down to that baseline,
        // padded by the tolerance on both sides.
        return x > width / 2 - rectExitText.width() / 2 + shiftToRight - TOUCH_TOLLERANCE
                && x < width / 2 - rectExitText.width() / 2 + shiftToRight + rectExitText.width() + TOUCH_TOLLERANCE
                && y > height / 4 * 2 + rectSettText.height() + rectPlayText.height()
                + BTN_SPACE * 2 - TOUCH_TOLLERANCE
                && y < height / 4 * 2 + rectSettText.height() + rectPlayText.height()
                + rectExitText.height() / 2 + BTN_SPACE * 2 + TOUCH_TOLLERANCE;
    }

    public boolean isCollidingTxt_Fb(float x, float y) {
        // Reaches to the bottom edge plus shiftToUp, so the target follows the icon while it
        // slides up.
        return x > 0 && x < fb.getWidth() + DEVELOPER_SPACE * 2
                && y > height - fb.getHeight() + shiftToUp - TOUCH_TOLLERANCE
                && y < height + shiftToUp;
    }

    public boolean isCollidingWeb(float x, float y) {
        return x > fb.getWidth() + DEVELOPER_SPACE * 2 && x < fb.getWidth() + DEVELOPER_SPACE * 2 + web.getWidth()
                && y > height - web.getHeight() + shiftToUp - TOUCH_TOLLERANCE
                && y < height + shiftToUp;
    }

    public boolean isCollidingTwitter(float x, float y) {
        // The y range is the drawn twitter icon, extended upward by the tolerance.
        return x > 0 && x < twitter.getWidth() + DEVELOPER_SPACE * 2
                && y > height - DEVELOPER_SPACE * 2 - fb.getHeight() - twitter.getHeight() + shiftToUp - TOUCH_TOLLERANCE
                && y < height - DEVELOPER_SPACE * 2 - fb.getHeight() + shiftToUp;
    }

    public boolean isCollidingTxt_Rate(float x, float y) {
        // Covers the bottom-right corner from the rate icon's left margin to the screen edge.
        return x > width - rate.getWidth() - DEVELOPER_SPACE * 2 - TOUCH_TOLLERANCE
                && x < width && y > height - rate.getHeight() + shiftToUp - TOUCH_TOLLERANCE
                && y < height + shiftToUp;
    }

    /**
     * Text sizes are fractions of the surface height: at a height of 1600 the title is about 228.6
     * px and the buttons 160 px.
     */
    public float getAppNameTextMetrics() {
        return (float) height / 7;
    }

    public float getDeveloperTextMetrics() {
        return (float) height / 25;
    }

    public float getBtnTextMetrics() {
        return (float) height / 10;
    }

    public float getCornerTextMetrics() {
        return (float) height / 12;
    }

    /**
     * Recycles only the two helicopter frames; render checks exactly these two and draws nothing
     * afterwards.
     */
    public void recycleBitmap() {
        heli_1.recycle();
        heli_2.recycle();
    }

    /**
     * At a surface height of 1600, icons keep their decoded size; at 800 they are halved.
     */
    public float getScaleFactorIcon(Context context) {
        return (float) height / 1600;
    }

    public float getScaleFactor_Ads(Context context) {
        return (float) width / 1000;
    }

    public boolean isPlayTouched = false;
    public boolean isGPlayTouched = false, isLeaderTouched = false, isAchievTouched = false, isAdsTouched = false, isSettingsTouched = false, isExitTouched = false;
    public boolean isFbTouched = false, isWebTouched = false, isTwitterTouched = false, isRateTouched = false;
    public boolean isDeveloperTouched = false;
}
