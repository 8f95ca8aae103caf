/*
 * Draws a looping tutorial hint: a touch icon, three arrow images stepping up and to the right,
 * and two lines of hint text beside the lowest arrow. The constructor loads and scales both
 * bitmaps, then reset() computes positions, zeroes every alpha and builds the paint, which draw()
 * depends on. Each draw() call advances the fade animation by one step and paints that frame, so
 * the animation speed follows the frame rate. Once recycleBitmaps() has run, draw() paints
 * nothing.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.GameView;

public class HintOverlay extends Sprite {
	
	public State phase;
	
	public final Bitmap touchBitmap, arrowBitmap;
	
	private final Context context;
	
	public int touchX, touchY, arrow1X, arrow1Y, arrow2X, arrow2Y, arrow3X, arrow3Y;
	
	private int touchAlpha, arrow1Alpha, arrow2Alpha, arrow3Alpha, textAlpha;
	
	private String hintText1, hintText2;
	
	private boolean fadingIn, showHints;
	
	private Paint paint;
	
	private Rect hintBounds1, hintBounds2;
	
	private Typeface typeface;

	public HintOverlay(Context context) {
		super(context);
		this.context = context;
		touchBitmap = loadBitmap(R.drawable.touch);
		arrowBitmap = loadBitmap(R.drawable.arrow_up);
		reset();
	}
	
	/**
	 * Reads only the image bounds first, then decodes it and scales to those bounds times scale(),
	 * so the art keeps its aspect ratio and grows with screen width.
	 */
	private Bitmap loadBitmap(int id) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, options);
		bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		return Bitmap.createScaledBitmap(bitmap, Math.round(options.outWidth * scale(context)), Math.round(options.outHeight * scale(context)), true);
	}
	
	/**
	 * Hint art is sized against a 1300-pixel-wide layout instead of the base 787; for example, a
	 * 1950-pixel screen gives a factor of 1.5.
	 */
	@Override
	public float scale(Context context) {
		return (float) screenWidth / 1300.0f;
	}
	
	public void draw(Canvas canvas) {
		if (!touchBitmap.isRecycled() && !arrowBitmap.isRecycled()) {
			// Fade-in raises one image at a time by 15 per frame, in the order touch, arrow 1,
			// arrow 2, arrow 3; a value of 240 still passes the check, so each image ends at 255
			// after 17 steps.
			if (fadingIn) {
				if (touchAlpha <= 240) {
					touchAlpha += 15;
				} else {
					if (arrow1Alpha <= 240) {
						arrow1Alpha += 15;
						// Text starts fading in together with the first arrow and stays on through
						// later cycles.
						showHints = true;
					} else {
						if (arrow2Alpha <= 240) {
							arrow2Alpha += 15;
						} else {
							if (arrow3Alpha <= 240) {
								arrow3Alpha += 15;
							}
						}
					}
				}
				// Arrow 3 stops at 240 rather than 255, because it reaches 240 on the frame this
				// check ends the fade-in, so the fade-out starts from 240.
				if (arrow3Alpha >= 240) {
					fadingIn = false;
				}
			} else {
				// Fade-out lowers the arrows in reverse order, 3 then 2 then 1, and leaves the
				// touch icon at full alpha, so later cycles re-fade only the arrows.
				if (arrow3Alpha > 0) {
					arrow3Alpha -= 15;
				} else {
					if (arrow2Alpha > 0) {
						arrow2Alpha -= 15;
					} else {
						if (arrow1Alpha > 0) {
							arrow1Alpha -= 15;
						}
					}
				}
				if (arrow1Alpha <= 0) {
					fadingIn = true;
				}
			}
			
			paint.setAlpha(touchAlpha);
			canvas.drawBitmap(touchBitmap, touchX, touchY, paint);
			
			paint.setAlpha(arrow1Alpha);
			canvas.drawBitmap(arrowBitmap, arrow1X, arrow1Y, paint);
			
			paint.setAlpha(arrow2Alpha);
			canvas.drawBitmap(arrowBitmap, arrow2X, arrow2Y, paint);
			
			paint.setAlpha(arrow3Alpha);
			canvas.drawBitmap(arrowBitmap, arrow3X, arrow3Y, paint);
			
			if (showHints) {
				if (textAlpha <= 240) {
					textAlpha += 15;
				}
		
				// setColor also resets alpha to the colour's opaque value, so the text alpha must
				// be applied after it.
				paint.setColor(0xff5f6358);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(textAlpha);
				paint.setTypeface(typeface);
				paint.setTextSize(textSize());
				paint.getTextBounds(hintText1, 0, hintText1.length(), hintBounds1);
				paint.getTextBounds(hintText2, 0, hintText2.length(), hintBounds2);
				canvas.drawText(hintText1, arrow1X + arrowBitmap.getWidth() + 50, arrow1Y, paint);
				// The second line sits 15 pixels below the first, measured by the first line's
				// text height.
				canvas.drawText(hintText2, arrow1X + arrowBitmap.getWidth() + 50, arrow1Y + hintBounds1.height() + 15, paint);
			}
		}
	}
	
	public int textSize() {
		return screenHeight / 22;
	}
	
	public void recycleBitmaps() {
		touchBitmap.recycle();
		arrowBitmap.recycle();
	}
	
	public void reset() {
		fadingIn = true;
		
		touchAlpha = 0;
		arrow1Alpha = 0;
		arrow2Alpha = 0;
		arrow3Alpha = 0;
		textAlpha = 0;
		
		// Integer division runs first: a width of 1920 gives 1920 / 15 = 128, times 3 = 384, and a
		// height of 1080 gives touchY = 720.
		touchX = touchOffset();
		touchY = screenHeight / 3 * 2;
		
		// Each arrow sits half an arrow width to the right of and one arrow height above the
		// previous one, forming a diagonal stair. The stair starts two thirds across the touch
		// icon, less 10 pixels.
		arrow1X = touchX + touchBitmap.getWidth() / 3 * 2 - 10;
		arrow1Y = touchY - arrowBitmap.getHeight() / 2;
		
		arrow2X = arrow1X + arrowBitmap.getWidth() / 2;
		arrow2Y = arrow1Y - arrowBitmap.getHeight();
		
		arrow3X = arrow2X + arrowBitmap.getWidth() / 2;
		arrow3Y = arrow2Y - arrowBitmap.getHeight();
		
		hintText1 = GameView.strings.getString("text_hint_1");
		hintText2 = GameView.strings.getString("text_hint_2");
		
		hintBounds1 = new Rect();
		hintBounds2 = new Rect();
		
		typeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_bold));
		
		paint = new Paint();
	}
	
	public int touchOffset() {
		return screenWidth / 15 * 3;
	}

}
