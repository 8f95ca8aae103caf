package com.elvotor.helicopter.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.entity.FrameSet;
import com.elvotor.helicopter.entity.SparkEffect;
import com.elvotor.helicopter.entity.Sprite;
import com.elvotor.helicopter.main.GameView;

import java.util.ArrayList;

/**
 * Options screen that draws rows for resetting the best score and distance, cycling the language
 * and toggling sound effects and music, plus a grid of animated sprite packs. The hit* methods
 * test touch points against the same layout arithmetic that draw uses, and the toggle, reset and
 * select methods write each choice to the "settings" SharedPreferences.
 */
public class OptionsMenu extends Sprite {

    /**
     * One FrameSet per sprite pack, rebuilt by resetState in spritePackIds order, so list index i
     * also indexes frameCounters and is the value saved as spritePackIdInt.
     */
    private ArrayList<FrameSet> spritePacks;

    private final Context context;
    private Paint paint;
    private final Typeface typeface;
    /**
     * Filled by measureText; each width right-aligns its label at the screen centre, and the
     * height of resetScoreBounds is reused as the row height for every row in drawing and hit
     * testing.
     */
    private final Rect resetScoreBounds, resetDistanceBounds, localeBounds, soundEffectsBounds, gameMusicBounds;
    private String resetScoreLabel, resetDistanceLabel, soundEffectsLabel, gameMusicLabel, selectedSpritePack;
    private final Bitmap backBitmap, checkOffBitmap, checkOnBitmap;
    /**
     * Per-pack draw counters; a pack's frame is advanced with true on every third draw and with
     * false otherwise.
     */
    private int[] frameCounters;
    /**
     * fadeAlpha rises by 5 per drawn frame up to 255; the bar start and end values are
     * x-coordinates of the line animated across a label after a reset.
     */
    private int fadeAlpha, spriteWidth, spriteHeight, scoreBarStart, scoreBarEnd, distanceBarStart, distanceBarEnd;
    /**
     * Two-digit hex form of alphaValue, put in front of six-digit RGB strings to build ARGB colors
     * for Color.parseColor.
     */
    private String alphaHex;
    public boolean isPressed = false;
    /**
     * Public flags read by draw to pick each row's text color and cleared by resetState; nothing
     * in this class sets them to true.
     */
    public boolean scoreHighlighted = false, distanceHighlighted = false, localeHighlighted = false, soundHighlighted = false, musicHighlighted = false;
    public boolean distanceAnimating = false, scoreAnimating = false;
    public boolean soundEffectsOn = false, gameMusicOn = false;
    /**
     * Text and back-button alpha, counting from 0 to 255 in steps of 3.
     */
    private int alphaValue;
    private final SparkEffect background;

    private final String[] spritePackNames, spritePackIds, localeNames, localeIds;
    private String localeName;
    private SharedPreferences prefs;
    /**
     * Position of the current language in localeIds; if the saved id matches no entry, localeIndex
     * and localeName keep their previous values.
     */
    private int localeIndex;

    /**
     * The saved id is compared case-insensitively, with "en" used when nothing has been saved.
     */
    private void loadLocale() {
        String savedLocale = prefs.getString("localeString", "en");
        for (int i = 0; i < localeIds.length; i++) {
            if (localeIds[i].equalsIgnoreCase(savedLocale)) {
                localeIndex = i;
                localeName  = localeNames[i];
                break;
            }
        }
        // Labels are read again here so that they follow GameView.strings after nextLocale reloads
        // it.
        soundEffectsLabel = GameView.strings.get("sound_effects");
        gameMusicLabel    = GameView.strings.get("game_music");
        resetScoreLabel   = GameView.strings.get("reset_score");
        resetDistanceLabel = GameView.strings.get("reset_distance");
    }

    /**
     * Wraps to the first language after the last, e.g. with three ids index 2 becomes 0. The
     * choice is written with commit before GameView.strings.reload, and measureText must run last
     * because the bounds depend on the newly loaded text.
     */
    public void nextLocale() {
        localeIndex++;
        if (localeIndex >= localeIds.length) localeIndex = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("localeString", localeIds[localeIndex]);
        editor.commit();
        GameView.strings.reload();  // перезагружаем строки
        loadLocale();               // обновляем переменные
        measureText();              // пересчитываем размеры
    }

    /**
     * Call order matters: loadSettings creates prefs, which loadLocale reads, and resetState
     * creates paint and calls measureText, which needs localeName from loadLocale.
     */
    public OptionsMenu(Context context) {
        super(context);
        this.context = context;
        soundEffectsLabel= GameView.strings.get("sound_effects");
        gameMusicLabel   = GameView.strings.get("game_music");
        resetScoreLabel  = GameView.strings.get("reset_score");
        resetDistanceLabel = GameView.strings.get("reset_distance");
        spritePackNames = context.getResources().getStringArray(R.array.sprite_pack_names);
        spritePackIds   = context.getResources().getStringArray(R.array.sprite_pack_id);
        localeNames     = context.getResources().getStringArray(R.array.lang_names);
        localeIds       = context.getResources().getStringArray(R.array.lang_id);
        typeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));
        // The background scales with screen height against 1600 pixels, the checkboxes with screen
        // width against 950 pixels.
        backBitmap = loadScaledBackground(R.drawable.back, getHeightScale(context));
        checkOffBitmap = loadScaledBitmap(R.drawable.btn_check_unselected, getWidthScale(context));
        checkOnBitmap = loadScaledBitmap(R.drawable.btn_check_selected, getWidthScale(context));
        new Rect();
        resetScoreBounds = new Rect();
        resetDistanceBounds = new Rect();
        localeBounds = new Rect();
        soundEffectsBounds = new Rect();
        gameMusicBounds = new Rect();
        background = new SparkEffect(context, 50);
        loadSettings();
        loadLocale();
        resetState();
    }

    /**
     * The first decode with inJustDecodeBounds only reads the size; the bitmap is then decoded in
     * full and both sides scaled by the same factor, keeping the aspect ratio, e.g. 100x60 at
     * scale 1.2 becomes 120x72.
     */
    private Bitmap loadScaledBitmap(int resource, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, options);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource);
        int w = Math.round(options.outWidth * scale);
        int h = Math.round(options.outHeight * scale);
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    /**
     * Same steps as loadScaledBitmap; used here for the back button image.
     */
    private Bitmap loadScaledBackground(int resource, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, options);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource);
        int w = Math.round(options.outWidth * scale);
        int h = Math.round(options.outHeight * scale);
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    /**
     * Needs paint to exist, so it only works after resetState; bounds are measured at the same
     * text size draw uses, screenHeight / 16.
     */
    private void measureText() {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextSize(getTextSize());
        paint.getTextBounds(resetDistanceLabel, 0, resetDistanceLabel.length(), resetDistanceBounds);
        paint.getTextBounds(resetScoreLabel, 0, resetScoreLabel.length(), resetScoreBounds);
        paint.getTextBounds(localeName, 0, localeName.length(), localeBounds);
        paint.getTextBounds(soundEffectsLabel, 0, soundEffectsLabel.length(), soundEffectsBounds);
        paint.getTextBounds(gameMusicLabel, 0, gameMusicLabel.length(), gameMusicBounds);
    }

    /**
     * Missing keys default to sound effects on, music on and the "sprite_heli" pack.
     */
    private void loadSettings() {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        soundEffectsOn = prefs.getBoolean("soundEffectsBool", true);
        gameMusicOn = prefs.getBoolean("gameMusicBool", true);
        selectedSpritePack = prefs.getString("spritePackString", "sprite_heli");
    }

    /**
     * Returns false when any pack frame or checkbox bitmap is recycled, which makes draw skip the
     * whole frame.
     */
    private boolean isAssetsReady() {
        for (FrameSet frameSet : spritePacks) {
            for (Bitmap bitmap : frameSet.getFrames()) {
                if (bitmap.isRecycled()) {
                    return false;
                }
            }
        }
        if (checkOffBitmap.isRecycled() || checkOnBitmap.isRecycled()) {
            return false;
        }
        return true;
    }

    public void draw(Canvas canvas) {
        if (isAssetsReady()) {
            // Stops at 255: the last step goes from 252 to 255, so a fade from 0 takes 85 frames.
            if (alphaValue <= 252) {
                alphaValue += 3;
                alphaHex = Integer.toHexString(alphaValue);
                // toHexString drops the leading zero, e.g. 9 gives "9", so it is padded to keep
                // the color string at eight hex digits.
                if (alphaHex.length() == 1) {
                    alphaHex = '0' + alphaHex;
                }
            }
            paint.setAlpha(fadeAlpha);
            if (fadeAlpha < 255) {
                fadeAlpha += 5;
            }
            paint.setColor(0xFFC3CCB5);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(typeface);
            canvas.drawPaint(paint);
            background.draw(canvas, false);
            // The back button is drawn at alpha 150 while pressed and otherwise follows the text
            // fade-in.
            paint.setAlpha(isPressed ? 150 : alphaValue);
            canvas.drawBitmap(backBitmap, 15, screenHeight - 15 - backBitmap.getHeight(), paint);
            paint.setTextSize(getTextSize());
            // Rows sit at multiples of screenHeight / 7, with each label's right edge at the
            // horizontal centre; a highlighted row uses a different RGB value.
            paint.setColor(Color.parseColor("#" + alphaHex + (!scoreHighlighted ? "333333" : "808080")));
            canvas.drawText(resetScoreLabel, screenWidth / 2 - resetScoreBounds.width(), screenHeight / 7 * 1 + resetScoreBounds.height(), paint);
            // End moves right by 15 per frame until it reaches the centre, then start follows by
            // 15 until it catches up. Example: start 400, end 401, centre 540 gives end 551 after
            // 10 frames, then start passes 551 after 11 more and the animation stops.
            if (scoreAnimating) {
                if (scoreBarEnd < screenWidth / 2) {
                    scoreBarEnd += 15;
                } else {
                    if (scoreBarStart < scoreBarEnd) {
                        scoreBarStart += 15;
                    }
                }
                if (scoreBarStart >= scoreBarEnd) {
                    scoreAnimating = false;
                } else {
                    paint.setStrokeWidth(5);
                    // The line runs through the middle of the label, half a row height below the
                    // row top.
                    canvas.drawLine(scoreBarStart, screenHeight / 7 + resetScoreBounds.height() / 2, scoreBarEnd, screenHeight / 7 + resetScoreBounds.height() / 2, paint);
                }
            }
            paint.setColor(Color.parseColor("#" + alphaHex + (!distanceHighlighted ? "333333" : "808080")));
            // The score label's height is used for this row as well, so every row's baseline sits
            // at the same offset.
            canvas.drawText(resetDistanceLabel, screenWidth / 2 - resetDistanceBounds.width(), screenHeight / 7 * 2 + resetScoreBounds.height(), paint);
            if (distanceAnimating) {
                if (distanceBarEnd < screenWidth / 2) {
                    distanceBarEnd += 15;
                } else {
                    if (distanceBarStart < distanceBarEnd) {
                        distanceBarStart += 15;
                    }
                }
                if (distanceBarStart >= distanceBarEnd) {
                    distanceAnimating = false;
                } else {
                    paint.setStrokeWidth(5);
                    canvas.drawLine(distanceBarStart, screenHeight / 7 * 2 + resetScoreBounds.height() / 2, distanceBarEnd, screenHeight / 7 * 2 + resetScoreBounds.height() / 2, paint);
                }
            }
            paint.setColor(Color.parseColor("#" + alphaHex + (!localeHighlighted ? "333333" : "808080")));
            canvas.drawText(localeName, screenWidth / 2 - localeBounds.width(), screenHeight / 7 * 3 + resetScoreBounds.height(), paint);
            paint.setColor(Color.parseColor("#" + alphaHex + (!soundHighlighted ? "333333" : "808080")));
            // The label ends 20 pixels left of the checkbox, whose right edge is at the screen
            // centre.
            canvas.drawText(soundEffectsLabel, screenWidth / 2 - checkOffBitmap.getWidth() - 20 - soundEffectsBounds.width(), screenHeight / 7 * 4 + resetScoreBounds.height(), paint);
            // The checkbox is centred vertically on the text height; its image follows the current
            // toggle state.
            canvas.drawBitmap((!soundEffectsOn ? checkOffBitmap : checkOnBitmap), screenWidth / 2 - checkOffBitmap.getWidth(), screenHeight / 7 * 4 - (checkOffBitmap.getHeight() - resetScoreBounds.height()) / 2, paint);
            paint.setColor(Color.parseColor("#" + alphaHex + (musicHighlighted ? "808080" : "333333")));
            canvas.drawText(gameMusicLabel, screenWidth / 2 - checkOffBitmap.getWidth() - 20 - gameMusicBounds.width(), screenHeight / 7 * 5 + resetScoreBounds.height(), paint);
            canvas.drawBitmap((!gameMusicOn ? checkOffBitmap : checkOnBitmap), screenWidth / 2 - checkOffBitmap.getWidth(), screenHeight / 7 * 5 - (checkOffBitmap.getHeight() - resetScoreBounds.height()) / 2, paint);
            // The selected pack gets an outline 15 pixels outside its sprite, matching the padded
            // box that hitSpritePack tests.
            for (int i = 0; i < spritePacks.size(); i++) {
                FrameSet frameSet = spritePacks.get(i);
                if (frameSet.getName().equals(selectedSpritePack)) {
                    paint.setColor(Color.parseColor("#" + alphaHex + "898E80"));
                    paint.setStrokeWidth(4);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAlpha(fadeAlpha);
                    canvas.drawRect(frameSet.getIndex() - 15, frameSet.getDelay() - 15, frameSet.getIndex() + spriteWidth + 15, frameSet.getDelay() + spriteHeight + 15, paint);
                }
                // The counter reaches 3 and resets, so advance(true) is called on every third draw
                // and advance(false) otherwise; the returned value indexes the frame list.
                frameCounters[i]++;
                if (frameCounters[i] > 2) {
                    frameCounters[i] = 0;
                    canvas.drawBitmap(frameSet.getFrames().get(frameSet.advance(true)), frameSet.getIndex(), frameSet.getDelay(), paint);
                } else {
                    canvas.drawBitmap(frameSet.getFrames().get(frameSet.advance(false)), frameSet.getIndex(), frameSet.getDelay(), paint);
                }
            }
        }
    }

    /**
     * Hit area runs from the left edge to 50 pixels past the back image's width, across a bottom
     * band 40 pixels taller than the image.
     */
    public boolean hitBack(float x, float y) {
        return x > 0 && x < backBitmap.getWidth() + 30 + 20 && y > screenHeight - backBitmap.getHeight() - 40 && y < screenHeight;
    }

    /**
     * Example: a 1900-pixel-wide screen gives a factor of 2.0.
     */
    public float getWidthScale(Context context) { return (float) screenWidth / 950; }

    /**
     * Flips the flag, writes it with commit and returns the new value.
     */
    public boolean toggleGameMusic() {
        gameMusicOn = !gameMusicOn;
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("gameMusicBool", gameMusicOn);
        edit.commit();
        return gameMusicOn;
    }

    /**
     * The box covers the label and the checkbox with 20 pixels of slack on each side, from 20
     * above the row top to 20 below the row height.
     */
    public boolean hitMusicToggle(float x, float y) {
        return x > screenWidth / 2 - checkOffBitmap.getWidth() - 20 - gameMusicBounds.width() - 20 && x < screenWidth / 2 + 20 && y > screenHeight / 7 * 5 - 20 && y < screenHeight / 7 * 5 + resetScoreBounds.height() + 20;
    }

    /**
     * Example: an 800-pixel-high screen gives 0.5.
     */
    public float getHeightScale(Context context) {
        return (float) screenHeight / 1600;
    }

    /**
     * Same box shape as the reset rows, sized to the current language name in row 3.
     */
    public boolean hitLocale(float x, float y) {
        return x > screenWidth / 2 - localeBounds.width() - 20 && x < screenWidth / 2 + 20 && y > screenHeight / 7 * 3 - 20 && y < screenHeight / 7 * 3 + resetScoreBounds.height() + 20;
    }

    /**
     * Flips the flag, writes it under "soundEffectsBool" with commit and returns the new value.
     */
    public boolean toggleSoundEffects() {
        soundEffectsOn = !soundEffectsOn;
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("soundEffectsBool", soundEffectsOn);
        edit.commit();
        return soundEffectsOn;
    }

    public boolean hitDistanceReset(float x, float y) {
        return x > screenWidth / 2 - resetDistanceBounds.width() - 20 && x < screenWidth / 2 + 20 && y > screenHeight / 7 * 2 - 20 && y < screenHeight / 7 * 2 + resetScoreBounds.height() + 20;
    }

    /**
     * Example: a 1600-pixel-high screen gives text size 100.
     */
    public float getTextSize() { return (float) screenHeight / 16; }

    public boolean hitScoreReset(float x, float y) {
        return x > screenWidth / 2 - resetScoreBounds.width() - 20 && x < screenWidth / 2 + 20 && y > screenHeight / 7 * 1 - 20 && y < screenHeight / 7 * 1 + resetScoreBounds.height() + 20;
    }

    /**
     * After this, isAssetsReady returns false, so draw paints nothing while any of these bitmaps
     * stays recycled.
     */
    public void recycleBitmaps() {
        for (FrameSet frameSet : spritePacks) {
            frameSet.recycleAll();
        }
        checkOffBitmap.recycle();
        checkOnBitmap.recycle();
    }

    public boolean hitSoundToggle(float x, float y) {
        return x > screenWidth / 2 - checkOffBitmap.getWidth() - 20 - soundEffectsBounds.width() - 20 && x < screenWidth / 2 + 20 && y > screenHeight / 7 * 4 - 20 && y < screenHeight / 7 * 4 + resetScoreBounds.height() + 20;
    }

    /**
     * Ignored while the line animation runs; otherwise it writes 0 as a long under
     * "bestDistanceInt" and starts a one-pixel line at the label's left edge for draw to extend.
     */
    public void resetDistance() {
        if (!distanceAnimating) {
            distanceBarStart = screenWidth / 2 - resetDistanceBounds.width();
            distanceBarEnd = screenWidth / 2 - resetDistanceBounds.width() + 1;
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("bestDistanceInt", 0);
            edit.commit();
            distanceAnimating = true;
        }
    }

    /**
     * The first pack whose padded box contains the point is selected; its name and list index are
     * saved together, and false means no pack was hit.
     */
    public boolean hitSpritePack(float x, float y) {
        for (int i = 0; i < spritePacks.size(); i++) {
            FrameSet frameSet = spritePacks.get(i);
            if (x > frameSet.getIndex() - 15 && x < frameSet.getIndex() + spriteWidth + 15 && y > frameSet.getDelay() - 15 && y < frameSet.getDelay() + spriteHeight + 15) {
                selectedSpritePack = frameSet.getName();
                SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("spritePackString", selectedSpritePack);
                edit.putInt("spritePackIdInt", i);
                edit.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Same steps as resetDistance, for "bestScoreInt" and the score row.
     */
    public void resetScore() {
        if (!scoreAnimating) {
            scoreBarStart = screenWidth / 2 - resetScoreBounds.width();
            scoreBarEnd = screenWidth / 2 - resetScoreBounds.width() + 1;
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("bestScoreInt", 0);
            edit.commit();
            scoreAnimating = true;
        }
    }

    /**
     * Clears animation, highlight and fade state, then rebuilds every sprite pack and the paint
     * used for drawing and measuring.
     */
    public void resetState() {
        distanceAnimating = false;
        scoreAnimating = false;
        isPressed = false;
        scoreHighlighted = false;
        distanceHighlighted = false;
        soundHighlighted = false;
        musicHighlighted = false;
        fadeAlpha = 0;
        spriteWidth = 0;
        spriteHeight = 0;
        scoreBarStart = 0;
        scoreBarEnd = 0;
        distanceBarStart = 0;
        distanceBarEnd = 0;
        alphaHex = "00";
        alphaValue = Integer.parseInt("00", 16);
        // An existing list is emptied and refilled, so spritePacks keeps the same list object
        // across calls.
        if (spritePacks != null) {
            spritePacks.clear();
        } else {
            spritePacks = new ArrayList<>(spritePackNames.length);
        }
        frameCounters = new int[spritePackNames.length];
        // Packs fill four columns starting right of centre, and each new line is two tenths of the
        // height lower. Example: width 1000 and i = 5 give col 1 and row 3, so x = 500 + 100 + 62
        // = 662 and y = screenHeight / 10 * 3.
        for (int i = 0, row = 1, col = 0; i < spritePackNames.length; i++) {
            // Each pack id names a string array resource whose entries are drawable names, both
            // resolved by name at runtime.
            int res = context.getResources().getIdentifier(spritePackIds[i], "array", context.getPackageName());
            String[] frameIds = context.getResources().getStringArray(res);
            FrameSet frameSet = new FrameSet(context, frameIds.length);
            frameSet.setName(spritePackIds[i]);
            frameSet.setIndex(screenWidth / 2 + screenWidth / 10 * col + screenWidth / 16);
            frameSet.setDelay(screenHeight / 10 * row);
            for (String str : frameIds) {
                // setIndex holds the pack's x position and setDelay its y position; draw and
                // hitSpritePack read them back that way.
                Bitmap frame = loadScaledBitmap(context.getResources().getIdentifier(str, "drawable", context.getPackageName()), scale(context));
                frameSet.addFrame(frame);
                // The size comes from the first frame of the first pack, and every pack's outline
                // and hit box assumes that size.
                if (spriteWidth == 0) {
                    spriteWidth = frame.getWidth();
                    spriteHeight = frame.getHeight();
                }
            }
            frameCounters[i] = 0;
            spritePacks.add(frameSet);
            col++;
            if (col > 3) {
                row += 2;
                col = 0;
            }
        }
        // A new Paint is made before measureText, which needs it, so the text bounds follow the
        // current screen size and strings.
        paint = new Paint();
        measureText();
    }
}
