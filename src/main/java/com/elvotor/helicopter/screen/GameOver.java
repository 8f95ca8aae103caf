/*
 * Draws the end-of-run prompt over the game. Each render call darkens the screen with a
 * translucent layer, then fades in a "start again" line and slides it up into place together with
 * yes and no option images. The fade and the slide advance one step per call and stop by
 * themselves, and setDefaultValues rewinds them. The two isColliding methods use the same
 * positions render draws at, shifted by the current slide offset, so the hit areas follow the
 * images while they move.
 */
package com.elvotor.helicopter.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.MainGamePanel;
import com.elvotor.helicopter.model.Sprite;

public class GameOver extends Sprite {

    /**
     * When true, render draws the yes image at alpha 150 instead of 255 so it looks pressed;
     * isNoTouched does the same for the no image.
     */
    public boolean isYesTouched;
    public boolean isNoTouched;

    private static final int COLOR_BACK = 0x66333333;
    private static final String COLOR_START_AGAIN = "333333";

    /**
     * Pixels added on every side of each option's hit area.
     */
    private static final int TOUCH_BONUS = 10;

    /**
     * Text alpha as a number; colorAlpha holds the same value as hex for building the color
     * string.
     */
    private int colorValue;
    private Paint paint;

    private String colorAlpha = "11";
    private final String textStartAgain;
    private final Rect rectText;

    private final Bitmap optionNo;
    private final Bitmap optionYes;

    private int counter;
    private int gameOverHeightShift;

    private int heightTrail;

    private final Typeface tfNormal;
    private final Context context;

    public GameOver(Context context) {
        super(context);
        this.context = context;

        textStartAgain = MainGamePanel.content.getText("start_again");
        tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));

        optionYes = returnScaledBitmap(R.drawable.option_yes);
        optionNo = returnScaledBitmap(R.drawable.option_no);

        rectText = new Rect();

        setDefaultValues();
    }

    public void setDefaultValues() {
        colorAlpha = "11";
        // 0x11 gives 17, so every later toHexString result (27, 37 ... 247) stays two hex digits
        // and the built string keeps the #AARRGGBB form.
        colorValue = Integer.parseInt(colorAlpha, 16);

        counter = 0;

        // Offset below the final text position, e.g. 200 pixels at height 1000, shrinking by
        // heightTrail (10 there) per step to reach 0 after 20 steps.
        gameOverHeightShift = height / 5;

        heightTrail = gameOverHeightShift / 20;

        paint = new Paint();
    }

    public void render(Canvas canvas) {
        if (!optionYes.isRecycled() && !optionNo.isRecycled()) {
            paint.setColor(COLOR_BACK);
            canvas.drawPaint(paint);

            // counter reaches 1 on every call, so the fade advances once per frame.
            counter++;

            if (counter >= 1) {
                counter = 0;

                // Alpha climbs 17, 27 ... 247 in 23 steps, and the slide moves only on these
                // steps.
                if (colorValue < 245) {
                    colorValue = colorValue + 10;
                    colorAlpha = Integer.toHexString(colorValue);

                    if (gameOverHeightShift > 0) {
                        gameOverHeightShift -= heightTrail;
                    }
                }
            }

            // At alpha 247 this builds "#f7333333", nearly opaque dark grey.
            paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_START_AGAIN));
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(tfNormal);
            paint.setTextSize(getGameOverTextMetrics());
            paint.getTextBounds(textStartAgain, 0, textStartAgain.length(), rectText);

            canvas.drawText(textStartAgain, width / 2 - rectText.width() / 2, height / 2 - rectText.height() / 2 + gameOverHeightShift, paint);

            // Set after the text color, so only the alpha changes for the bitmap draws.
            paint.setAlpha(isYesTouched ? 150 : 255);

            // Yes sits 30 pixels left of centre and no 30 pixels right of it, both 30 pixels below
            // the middle plus the slide offset.
            canvas.drawBitmap(optionYes, width / 2 - optionYes.getWidth() - 30, height / 2 + 30 + gameOverHeightShift, paint);

            paint.setAlpha(isNoTouched ? 150 : 255);

            canvas.drawBitmap(optionNo, width / 2 + 30, height / 2 + 30 + gameOverHeightShift, paint);
        }
    }

    /**
     * The area runs from 15 pixels beyond the drawn left edge of yes (45 rather than 30) to the
     * centre line, widened by TOUCH_BONUS on each side, over the image rows.
     */
    public boolean isCollidingYes(float x, float y) {
        return x > width / 2 - optionYes.getWidth() - 45 - TOUCH_BONUS && x < width / 2 + TOUCH_BONUS && y > height / 2 + 30 + gameOverHeightShift - TOUCH_BONUS && y < height / 2 + 30 + gameOverHeightShift + optionYes.getHeight() + TOUCH_BONUS;
    }

    public boolean isCollidingNo(float x, float y) {
        // Mirrors isCollidingYes to the right of centre; both areas use the same vertical band,
        // taken from optionYes's height.
        return x > width / 2 - TOUCH_BONUS && x < width / 2 + optionNo.getWidth() + 45 + TOUCH_BONUS && y > height / 2 + 30 + gameOverHeightShift - TOUCH_BONUS && y < height / 2 + 30 + gameOverHeightShift + optionYes.getHeight() + TOUCH_BONUS;
    }

    public int getGameOverTextMetrics() {
        return (height / 15);
    }

    /**
     * Reads only the image size first, then decodes the whole image and scales both sides by
     * getScaleFactor with filtering, e.g. 200 × 100 becomes 300 × 150 at width 1500.
     */
    private Bitmap returnScaledBitmap(int bitmap) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), bitmap, bitmapOptions);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), Math.round(bitmapOptions.outWidth * getScaleFactor(context)), Math.round(bitmapOptions.outHeight * getScaleFactor(context)), true);
    }

    /**
     * Screen width over 1000, whatever context is passed.
     */
    @Override
    public float getScaleFactor(Context context) {
        return width / 1000.0F;
    }

}
