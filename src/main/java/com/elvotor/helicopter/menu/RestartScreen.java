/*
 * Draws a restart prompt over the game: a translucent grey wash, a label that fades in while
 * sliding up, and yes/no buttons below it. Each draw call advances the fade and slide by one step.
 * isYesHit and isNoHit test touches against padded boxes that follow the same slideOffset, so hits
 * match where the buttons currently sit. reset rewinds the animation for the next showing.
 */
package com.elvotor.helicopter.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.entity.Sprite;
import com.elvotor.helicopter.main.GameView;

public class RestartScreen extends Sprite {

    private final Context context;
            
    private final String label;
    private final Typeface typeface;

    private final Bitmap yesBitmap;
    private final Bitmap noBitmap;

    public boolean yesPressed;
    public boolean noPressed;

    private int tick;
    private int slideOffset;
    private int slideStep;
    private String alphaHex;
    private int fade;

    private Paint paint;

    private final Rect textBounds;
    
    public RestartScreen(Context context) {
        super(context);

        this.context = context;
                
        label = GameView.strings.getString("start_again");

        typeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));

        alphaHex = "11";
        
        yesBitmap = loadBitmap(R.drawable.option_yes);
        noBitmap = loadBitmap(R.drawable.option_no);

        textBounds = new Rect();
        
        reset();
    }

    /**
     * Reads the resource's natural size with a bounds-only decode, then decodes it fully and
     * scales both sides by scale(). For example, a 200 px wide image on a 1080 px screen becomes
     * 216 px.
     */
    private Bitmap loadBitmap(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        return Bitmap.createScaledBitmap(bmp, Math.round(options.outWidth * scale(context)), Math.round(options.outHeight * scale(context)), true);
    }
    
    @Override
    public float scale(Context context) {
    	// Scales against a 1000 px reference width and ignores the context argument.
    	return screenWidth / 1000.0F;
    }
    
    public void draw(Canvas canvas) {
    	// Once either button bitmap is recycled, nothing is drawn, not even the background.
    	if (!yesBitmap.isRecycled() && !noBitmap.isRecycled()) {
	        // draw background
	        paint.setColor(0x66333333);
	        canvas.drawPaint(paint);
	
	        // draw title
	        tick++;
	        // tick is reset to 0 right after the increment, so this branch runs and advances the
	        // animation on every frame.
	        if (tick >= 1) {
	            tick = 0;
	            // fade goes from 17 up by 10 to 247 over 24 frames. Because it stays between 16
	            // and 255, toHexString always yields two digits, which parseColor needs for its
	            // #AARRGGBB form.
	            if (fade < 245) {
	                fade += 10;
	                alphaHex = Integer.toHexString(fade);
	                // With a screen height of 800, the offset starts at 160 and drops by 8,
	                // reaching 0 after 20 frames. If the height does not divide evenly, it can
	                // stop just below zero.
	                if (slideOffset > 0) slideOffset -= slideStep;
	            }
	        }
	        paint.setColor(Color.parseColor("#" + alphaHex + "333333"));
	
	        paint.setStyle(Paint.Style.FILL);
	        paint.setTypeface(typeface);
	        paint.setTextSize(textSize());
	        paint.getTextBounds(label, 0, label.length(), textBounds);
	        canvas.drawText(label, (screenWidth / 2) - (textBounds.width() / 2), (screenHeight / 2) - (textBounds.height() / 2) + slideOffset, paint);

	        // draw buttons
            paint.setAlpha((yesPressed) ? 150 : 255);
            canvas.drawBitmap(yesBitmap, (screenWidth / 2) - yesBitmap.getWidth() - 30, (screenHeight / 2) + 30 + slideOffset, paint);
            paint.setAlpha((noPressed) ? 150 : 255);
            canvas.drawBitmap(noBitmap, (screenWidth / 2) + 30, (screenHeight / 2) + 30 + slideOffset, paint);
    	}
    }
    
	public boolean isNoHit(float x, float y) {
 		// The box starts 10 px left of the centre line and extends right past the no button. Its
 		// vertical range uses the yes bitmap's height with 10 px padding.
 		if (x > (screenWidth / 2) - 10 && x < ((screenWidth / 2) + noBitmap.getWidth() + 45 + 10)) {
 			if (y > (screenHeight / 2) + 30 + slideOffset - 10 && y < (screenHeight / 2) + 30 + slideOffset + yesBitmap.getHeight() + 10) {
 				return true;
 			}
 		}
 		return false;
	}

	public int textSize() {
		return screenHeight / 15;
	}
	
	public boolean isYesHit(float x, float y) {			
		// The box mirrors the no box on the left side of the centre line, ending 10 px past it.
		if (x > (screenWidth / 2) - yesBitmap.getWidth() - 45 - 10 && x < (screenWidth / 2) + 10) {
 			if (y > (screenHeight / 2) + 30 + slideOffset - 10 && y < (screenHeight / 2) + 30 + slideOffset + yesBitmap.getHeight() + 10) {
 				return true;
 			}
 		}
 		return false;
	}

    public void reset() {
        alphaHex = "11";
        // The fade starts at 17, matching the "11" hex string.
        fade = Integer.parseInt(alphaHex, 16);
        tick = 0;
        // The label and buttons start one fifth of the screen height lower and slide up in 20
        // equal steps.
        slideOffset = screenHeight / 5;
        slideStep = slideOffset / 20;
    	paint = new Paint();
    }
}
