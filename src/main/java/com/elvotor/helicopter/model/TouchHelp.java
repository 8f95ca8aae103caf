/*
 * Animates a touch tutorial: a touch icon with three arrows stepping diagonally upward. The icon
 * fades in first, then the arrows fade in one after another and fade out in reverse order,
 * repeating for as long as render is called. Once the first arrow starts to appear, two localised
 * hint lines fade in beside them. setDefaultPos lays out the positions, resets every alpha and
 * reloads the text and font; each render call advances the animation by one step. After
 * recycleBitmap, render draws nothing.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.MainGamePanel;

public class TouchHelp extends Sprite {
	
	public final Bitmap touch, arrow;
	public int touchPosX, touchPosY;
	public int arrow1PosX, arrow1PosY;
	public int arrow2PosX, arrow2PosY;
	public int arrow3PosX, arrow3PosY;
	private Rect rectTextHint_1, rectTextHint_2;
	private final Context context;
	public State state = State.WAITING;
	private boolean isIncreasing;
	/**
	 * Set when the first arrow begins fading in. setDefaultPos does not clear it, but it resets
	 * alphaText, so after a reset the text fades in again from transparent.
	 */
	private boolean displayHint;
	private String textHint1, textHint2;
	private int alphaTouch, alphaArrow_1, alphaArrow_2, alphaArrow_3, alphaText;
	private Paint paint;
	private Typeface tfBold;

	private final static int COLOR_TEXT = 0xFF5F6358;
	/**
	 * Alpha change per frame: 255 / 15 = 17 frames for a full fade.
	 */
	private final static int FADE_VALUE = 15;
	
	public TouchHelp(Context context) {
		super(context);
		this.context = context;

		touch = returnScaledBitmap(R.drawable.touch);
		arrow = returnScaledBitmap(R.drawable.arrow_up);
		
		setDefaultPos();
	}

	public void setDefaultPos(){
		isIncreasing = true;
		alphaTouch = alphaArrow_1 = alphaArrow_2 = alphaArrow_3 = alphaText = 0;
		touchPosX = touchWidthPos();
		// Integer division runs first: 1080 / 3 × 2 = 720.
		touchPosY = height / 3 * 2;

		// Arrow 1 starts two-thirds across the touch icon minus 10 px, centred vertically on the
		// icon's top edge.
		arrow1PosX = touchPosX+(touch.getWidth()/3*2) - 10;
		arrow1PosY = touchPosY - arrow.getHeight() / 2;
		
		// Each further arrow is half an arrow width to the right and one arrow height higher,
		// which forms the diagonal staircase.
		arrow2PosX = arrow1PosX+(arrow.getWidth()/2);
		arrow2PosY = arrow1PosY-arrow.getHeight();
		
		arrow3PosX = arrow2PosX+(arrow.getWidth()/2);
		arrow3PosY = arrow2PosY-arrow.getHeight();

		textHint1 = MainGamePanel.content.getText("text_hint_1");
		textHint2 = MainGamePanel.content.getText("text_hint_2");
		rectTextHint_1 = new Rect();
		rectTextHint_2 = new Rect();
		// Because the font asset and Paint are created here, each reset reloads them.
		tfBold = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_bold));
		paint = new Paint();
	}

	private Bitmap returnScaledBitmap(int bitmap){
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), bitmap, bitmapOptions);
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), Math.round(bitmapOptions.outWidth * getScaleFactor(context)), Math.round(bitmapOptions.outHeight * getScaleFactor(context)), true);
	}

	public void render(Canvas canvas) {
		if(touch.isRecycled() || arrow.isRecycled()){
			return;
		}
		if(isIncreasing){
			// The elements advance one at a time: nothing moves on until the one before reaches
			// 255. The ≤ 240 check plus a step of 15 stops exactly at 255 (17 × 15).
			if(alphaTouch <= 255-FADE_VALUE){
				alphaTouch += FADE_VALUE;
			}else if(alphaArrow_1 <= 255-FADE_VALUE){
				alphaArrow_1 += FADE_VALUE;
				displayHint = true;
			}else if(alphaArrow_2 <= 255-FADE_VALUE){
				alphaArrow_2 += FADE_VALUE;
			}else if(alphaArrow_3 <= 255-FADE_VALUE){
				alphaArrow_3 += FADE_VALUE;
			}
			// The switch to fading out happens when arrow 3 reaches 240, one step before full
			// opacity, so arrow 3 peaks at 240.
			if(alphaArrow_3 >=255-FADE_VALUE){
				isIncreasing = false;
			}
		}else{
			// Fades run in reverse order, arrow 3 then 2 then 1, in steps of 15. 240 and 255 are
			// both multiples of 15, so each reaches exactly 0. The touch icon stays fully visible.
			if(alphaArrow_3>0){
				alphaArrow_3 -= FADE_VALUE;
			}else if(alphaArrow_2>0){
				alphaArrow_2 -= FADE_VALUE;
			}else if(alphaArrow_1>0){
				alphaArrow_1 -= FADE_VALUE;
			}
			// When the cycle restarts, alphaTouch is already at 255, so the next fade-in begins
			// directly with arrow 1.
			if(alphaArrow_1 <= 0){
				isIncreasing = true;
			}
		}

		// One Paint carries each element's alpha in turn, so every setAlpha must come right before
		// its draw.
		paint.setAlpha(alphaTouch);
		canvas.drawBitmap(touch, touchPosX, touchPosY, paint);
		paint.setAlpha(alphaArrow_1);
		canvas.drawBitmap(arrow, arrow1PosX, arrow1PosY, paint);
		paint.setAlpha(alphaArrow_2);
		canvas.drawBitmap(arrow, arrow2PosX, arrow2PosY, paint);
		paint.setAlpha(alphaArrow_3);
		canvas.drawBitmap(arrow, arrow3PosX, arrow3PosY, paint);
		
		if(displayHint){
			// The text fades in over 17 frames and then stays at 255; it does not follow the
			// arrows' fade-out.
			if(alphaText <= 255-FADE_VALUE){
				alphaText += FADE_VALUE;
			}

			paint.setColor(COLOR_TEXT);
			paint.setStyle(Paint.Style.FILL);
			// setColor also sets alpha (0xFF here), so the text alpha has to be applied after it.
			paint.setAlpha(alphaText);
			paint.setTypeface(tfBold);
			paint.setTextSize(getTextMetrics());
			paint.getTextBounds(textHint1, 0, textHint1.length(), rectTextHint_1);
			paint.getTextBounds(textHint2, 0, textHint2.length(), rectTextHint_2);
			
			// Hint text starts 50 px to the right of arrow 1 with its baseline at arrow 1's top.
			// The second line sits one first-line height plus 15 px lower.
			canvas.drawText(textHint1, arrow1PosX+arrow.getWidth()+50, arrow1PosY, paint);
			canvas.drawText(textHint2, arrow1PosX+arrow.getWidth()+50, arrow1PosY+rectTextHint_1.height()+15, paint);
		}
	}
	
	public void recycleBitmap(){
		touch.recycle();
		arrow.recycle();
	}
	
	public int touchWidthPos(){
		// Integer division: 1080 / 15 × 3 = 216 px from the left.
		return (width / 15 * 3);
	}

	public int getTextMetrics() {
		return height / 22;
	}
	
	@Override
	public float getScaleFactor(Context context) {
		// A larger divisor makes these icons smaller, e.g. 1080 / 1300 ≈ 0.83.
		return (float) width / 1300;
	}
	
}
