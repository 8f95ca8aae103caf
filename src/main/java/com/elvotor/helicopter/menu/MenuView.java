/*
 * Draws the game's main menu onto a Canvas once per frame and answers touch hit tests for its
 * labels and icon buttons. The constructor loads the labels, fonts and scaled bitmaps, then
 * reset() primes the animation counters and initPaint() measures the title. Each draw call first
 * fades in the title and the animated helicopters. After that it fades in the menu text and slides
 * the icon rows and two of the labels into place, and it stores the extrasVisible and adsHidden
 * flags that the touch methods read later. The touch methods rebuild their rectangles from the
 * same offsets and text bounds that draw uses, so the label hit tests only match what is on screen
 * after at least one draw. Callers set the public highlighted and pressed flags to change how
 * items are tinted.
 */
package com.elvotor.helicopter.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.entity.SparkEffect;
import com.elvotor.helicopter.entity.Sprite;
import com.elvotor.helicopter.main.GameView;

public class MenuView extends Sprite {

	private final Context context;
	
	/**
	 * Alpha of the title and icons; it climbs from 0 by 15 every second frame (0, 15 … 240, 255),
	 * so it reaches 255 after 17 steps, or 34 frames.
	 */
	private int fadeAlpha;
	/**
	 * Alpha of the menu text, which also drives the ads icon while it fades; it rises by 5 per
	 * frame from 0 and stops at 250.
	 */
	private int adsAlpha;
	/**
	 * Pixels per frame that each sliding row moves; reset() sets it to a twentieth of the start
	 * offset.
	 */
	private int offsetStep;
	private int topOffsetY;
	private int bottomOffsetY;
	private int menuOffsetX;
	private int settingsOffsetX;
	
	/**
	 * Counts frames so that the title fade advances only on every second draw call.
	 */
	private int frameCounter;
	
	private final Typeface boldFont;
	private final Typeface normalFont;
	
	/**
	 * Filled once in initPaint and reused every frame to centre the title and place the
	 * helicopters beside it.
	 */
	public Rect titleBounds;
	
	public Rect playBounds;
	public Rect settingsBounds;
	public Rect exitBounds;
	
	public Bitmap heli1Bitmap;
	public Bitmap heli2Bitmap;
	
	public Bitmap playBitmap;
	public Bitmap playDisabledBitmap;
	public Bitmap achievementBitmap;
	public Bitmap leaderboardBitmap;
	public Bitmap fbBitmap;
	public Bitmap twitterBitmap;
	public Bitmap webBitmap;
	public Bitmap rateBitmap;
	public Bitmap adsBitmap;
	
	private int heliTick;
	private int heliIndex;
	
	/**
	 * The two helicopter images, alternated to animate the rotor; heliIndex selects the one to
	 * draw.
	 */
	private final Bitmap[] heliFrames;

	private final SparkEffect effects;
	
	public boolean playHighlighted = false;
	public boolean playPressed = false;
	public boolean leaderboardPressed = false;
	public boolean achievementPressed = false;
	public boolean adsPressed = false;
	public boolean settingsHighlighted = false;
	public boolean exitHighlighted = false;
	
	public boolean fbPressed = false;
	public boolean webPressed = false;
	public boolean twitterPressed = false;
	public boolean ratePressed = false;
	
	public boolean dimmed;
	
	private Paint paint;
	
	private Matrix flipMatrix;
	
	private boolean extrasVisible;
	private boolean adsHidden;
	
	/**
	 * Two-digit hex forms of fadeAlpha and textHex, spliced in as the alpha byte of the
	 * "#AARRGGBB" colour strings.
	 */
	private String fadeHex = "00";
	private String textHex = "00";

	private final String appName;
	private final String playLabel;
	private final String settingsLabel;
	private final String exitLabel;

	public MenuView(Context context) {
		super(context);
		
		this.context = context;
		
		appName = GameView.strings.getString("app_name");
		playLabel = GameView.strings.getString("play");
		settingsLabel = GameView.strings.getString("settings");
		exitLabel = GameView.strings.getString("exit");
		
		// The font file paths come from string resources and are loaded from the app's assets.
		boldFont = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_bold));
		normalFont = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));
		
		titleBounds = new Rect();
		new Rect();
		
		playBounds = new Rect();
		settingsBounds = new Rect();
		exitBounds = new Rect();

		// The helicopters use the inherited scale, while the buttons use getUnitScale, which ties
		// their size to screen height.
		heli1Bitmap = scaleHeliBitmap(R.drawable.heli1, scale(context));
		heli2Bitmap = scaleHeliBitmap(R.drawable.heli2, scale(context));
		
		playBitmap = scaleButtonBitmap(R.drawable.play, getUnitScale(context));
		playDisabledBitmap = scaleButtonBitmap(R.drawable.play_dis, getUnitScale(context));
		achievementBitmap = scaleButtonBitmap(R.drawable.achievement, getUnitScale(context));
		leaderboardBitmap = scaleButtonBitmap(R.drawable.leaderboard, getUnitScale(context));
		fbBitmap = scaleButtonBitmap(R.drawable.fb, getUnitScale(context));
		twitterBitmap = scaleButtonBitmap(R.drawable.twitter, getUnitScale(context));
		webBitmap = scaleButtonBitmap(R.drawable.web, getUnitScale(context));
		rateBitmap = scaleButtonBitmap(R.drawable.rate, getUnitScale(context));
		adsBitmap = scaleButtonBitmap(R.drawable.ads, getUnitScale(context));
		
		effects = new SparkEffect(context, 50);
		
		heliFrames = new Bitmap[2];
		
		heliFrames[0] = heli1Bitmap;
		heliFrames[1] = heli2Bitmap;
		
		context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		// reset needs screenWidth for the slide offsets, and initPaint needs appName and
		// heli1Bitmap, so both must run after the fields above are set.
		reset();
		
		initPaint();
	}
	
	/**
	 * The first decode has inJustDecodeBounds set, so it only reads the image size. The second
	 * decode loads the pixels, which are then resized to size × scale with rounding and filtering.
	 * For example, 200×100 at 0.675 gives 135×68.
	 */
	private Bitmap scaleHeliBitmap(int resId, float scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(context.getResources(), resId, options);	
		
		return Bitmap.createScaledBitmap
				(BitmapFactory.decodeResource(context.getResources(), resId),
						Math.round(options.outWidth * scale), 
						Math.round(options.outHeight * scale), 
						true);
	}
	
	/**
	 * Works the same way as scaleHeliBitmap, with the scale from getUnitScale; at a screen height
	 * of 1600 the buttons keep their source size.
	 */
	private Bitmap scaleButtonBitmap(int resId, float scale) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		
		return Bitmap.createScaledBitmap
				(BitmapFactory.decodeResource(context.getResources(), resId), 
						Math.round(options.outWidth * scale),  
						Math.round(options.outHeight * scale), 
						true);

	}
	
	/**
	 * Measures the title only once, so a change to appName or the text size after construction
	 * leaves titleBounds stale.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(boldFont);
		paint.setTextSize(getTextSize());
		paint.setTextScaleX(0.8f);
		paint.getTextBounds(appName, 0, appName.length(), titleBounds);
		
		// Mirrored helicopter drawn to the right of the title
		flipMatrix = new Matrix();
		// The mirror maps the image to x from -w to 0, and the translation moves it right by the
		// given amount. Its left edge then sits 30 px right of the title, matching the 30 px gap
		// of the left copy.
		flipMatrix.setScale(-1, 1);
		flipMatrix.postTranslate(screenWidth / 2 + titleBounds.width() / 2 + heli1Bitmap.getWidth() + 30, screenHeight / 4 - heli1Bitmap.getHeight() / 2);
	}
	
	/**
	 * Draws one frame and advances every animation counter, so the animation speed depends on how
	 * often this is called.
	 */
	public void draw(Canvas canvas, boolean extrasVisible, boolean adsHidden) {
		
		this.extrasVisible = extrasVisible;
		this.adsHidden = adsHidden;
		
		// After recycle() frees the helicopter bitmaps, frames are skipped rather than drawing
		// freed bitmaps.
		if (heli1Bitmap.isRecycled() || heli2Bitmap.isRecycled())
			return;
		
		// Opaque background fill that clears the previous frame.
		paint.setColor(0xFFC3CCB5);
		canvas.drawPaint(paint);
		
		if (++frameCounter >= 2) {
			
			frameCounter = 0;
			
			if (fadeAlpha <= 250) {
				
				fadeAlpha += 15;
				
				fadeHex = Integer.toHexString(fadeAlpha);
				
				// Pads single-digit values such as "f" so that parseColor always receives eight
				// hex digits.
				if (fadeHex.length() == 1)
					fadeHex = "0" + fadeHex;
			}
		}
	
		// The sparks are drawn before the title, so they appear behind it.
		effects.draw(canvas, false);
		
		paint.setStyle(Paint.Style.FILL);		
		paint.setTypeface(boldFont);
		paint.setTextSize(getTextSize());
		paint.setTextScaleX(0.8f);
		
		// A translucent white copy offset by 5 px serves as a shadow under the fading title.
		paint.setColor(0x66FFFFFF);
		canvas.drawText(appName, screenWidth / 2 - titleBounds.width() / 2 + 5, screenHeight / 4 + titleBounds.height() / 2 + 5, paint);
        
        paint.setColor(Color.parseColor("#" + fadeHex + "333333"));
        paint.setAlpha(fadeAlpha);
        canvas.drawText(appName, screenWidth / 2 - titleBounds.width() / 2, screenHeight / 4 + titleBounds.height() / 2, paint);
        
        // The tick reaches 3 and resets, so the helicopter frame changes every third call.
        if (++heliTick > 2) {
        	
        	heliTick = 0;
        	
        	if (++heliIndex > heliFrames.length - 1)
        		heliIndex = 0;
        }
        
        // The unmirrored helicopter sits 30 px left of the title and is centred on the
        // quarter-height line.
        canvas.drawBitmap(heliFrames[heliIndex], screenWidth / 2 - titleBounds.width() / 2 -  heli1Bitmap.getWidth() - 30, screenHeight / 4 - heli1Bitmap.getHeight() / 2, paint);
        canvas.drawBitmap(heliFrames[heliIndex], flipMatrix, paint);
        
        paint.setColor(0xFFC3CCB5);
        
        // Once the title has faded in, fade in the menu and slide the buttons into place
        if (fadeAlpha > 250) {
        	
        	if (adsAlpha < 250) {
        		
        		adsAlpha += 5;
    			
    			textHex = Integer.toHexString(adsAlpha);
    			
    			if (textHex.length() == 1)
    				textHex = "0" + textHex;
        	}
        	
        	// Each offset moves one step while it is short of its limit, so it can overshoot. With
        	// a width of 1080, the start is 216 and the step is 10, so menuOffsetX goes -216 … -6,
        	// 4, and settingsOffsetX ends at -4.
        	if (settingsOffsetX > 5)
        		settingsOffsetX = settingsOffsetX - offsetStep;
        	
        	if (menuOffsetX < 0)
        		menuOffsetX = menuOffsetX + offsetStep;
        	
        	if (bottomOffsetY > 0)
        		bottomOffsetY = bottomOffsetY - offsetStep;
        	
        	if (topOffsetY < 0)
        		topOffsetY = topOffsetY + offsetStep;
        }
        
        paint.setStyle(Paint.Style.FILL);		
		paint.setTypeface(normalFont);
		paint.setTextSize(getSmallTextSize());
		// The labels are measured every frame; the settings, exit and play label hit tests read
		// these bounds.
		paint.getTextBounds(playLabel, 0, playLabel.length(), playBounds);
        paint.getTextBounds(settingsLabel, 0, settingsLabel.length(), settingsBounds);
        paint.getTextBounds(exitLabel, 0, exitLabel.length(), exitBounds);
        
       	// Highlighted labels turn grey (808080); otherwise they use dark 333333, with the alpha
       	// byte from textHex.
       	paint.setColor(Color.parseColor("#" + textHex + (playHighlighted == false ? "333333" : "808080")));
    	// Play is centred at half height, settings sits below it with a 30 px gap, and exit sits
    	// below that with a 60 px offset.
    	canvas.drawText(playLabel, screenWidth / 2 - playBounds.width() / 2 + menuOffsetX, screenHeight / 4 * 2 + playBounds.height() / 2, paint);
    		
    	paint.setColor(Color.parseColor("#" + textHex + (settingsHighlighted == false ? "333333" : "808080")));
    	canvas.drawText(settingsLabel, screenWidth / 2 - settingsBounds.width() / 2 + settingsOffsetX, screenHeight / 4 * 2 + settingsBounds.height()  + playBounds.height() / 2 + 30, paint);
    	
    	paint.setColor(Color.parseColor("#" + textHex + (exitHighlighted == false ? "333333" : "808080")));
    	canvas.drawText(exitLabel, screenWidth / 2 - exitBounds.width() / 2 + menuOffsetX, screenHeight / 4 * 2 + settingsBounds.height() + playBounds.height() + exitBounds.height() / 2 + 60, paint);
        
    	// A pressed icon is dimmed to a fixed 150; otherwise it follows the title fade.
    	paint.setAlpha(playPressed == true ? 150 : fadeAlpha);
        // When the extras are shown, the disabled play image replaces the normal one.
        canvas.drawBitmap(extrasVisible == true ? playDisabledBitmap : playBitmap, 15, topOffsetY + 15, paint);
        
        paint.setAlpha(achievementPressed == true ? 150 : fadeAlpha); 
        if (extrasVisible == true)
        	canvas.drawBitmap(achievementBitmap, 15 + playBitmap.getWidth() + 15, topOffsetY + 15, paint);
        
        paint.setAlpha(leaderboardPressed == true ? 150 : fadeAlpha);
        if (extrasVisible == true)
        	canvas.drawBitmap(leaderboardBitmap, 30 + playBitmap.getWidth() + 15 + achievementBitmap.getWidth(), topOffsetY + 15, paint);
        
        if (adsHidden == false) {
        	// Until adsAlpha reaches 230 the icon follows its own fade, so at adsAlpha 100 it
        	// draws at 100. After that it uses 100 when pressed and fadeAlpha otherwise.
        	paint.setAlpha(adsAlpha >= 230 ? adsPressed == true ? 100 : fadeAlpha : adsAlpha);
        	canvas.drawBitmap(adsBitmap, screenWidth - 15 - adsBitmap.getWidth(), topOffsetY + 15, paint);
        }
        
        paint.setAlpha(leaderboardPressed == true ? 150 : fadeAlpha);
        if (extrasVisible == true)
        	canvas.drawBitmap(leaderboardBitmap, 30 + playBitmap.getWidth() + 15 + achievementBitmap.getWidth(), topOffsetY + 15, paint);
        
        paint.setAlpha(fbPressed == true ? 150 : fadeAlpha);
        // Bottom row: facebook sits in the bottom-left corner, twitter is stacked above it, web is
        // to its right, and rate is in the bottom-right corner. All of them start bottomOffsetY
        // below their resting place.
        canvas.drawBitmap(fbBitmap, 15, screenHeight - 15 - fbBitmap.getHeight() + bottomOffsetY, paint);

        paint.setAlpha(twitterPressed == true ? 150 : fadeAlpha);
        canvas.drawBitmap(twitterBitmap, 15, screenHeight - 30 - fbBitmap.getHeight() - twitterBitmap.getHeight() + bottomOffsetY, paint);
        
        paint.setAlpha(webPressed == true ? 150 : fadeAlpha);
        canvas.drawBitmap(webBitmap, 30 + fbBitmap.getWidth(), screenHeight - 15 - webBitmap.getHeight() + bottomOffsetY, paint);
        
        paint.setAlpha(ratePressed == true ? 150 : fadeAlpha); 
        canvas.drawBitmap(rateBitmap, screenWidth - rateBitmap.getWidth() - 15, screenHeight - 15 - rateBitmap.getHeight() + bottomOffsetY, paint);
        
	}
	
	public float getTextSize() {
		// The title is one seventh of the screen height, and the labels use one tenth.
		return screenHeight / 7.0f;
	}
	
	public float getSmallTextSize() {
		return screenHeight / 10.0f;
	}
	
	public float getUnitScale(Context context) {
		// Scale relative to a 1600 px tall layout; a height of 1080 gives 0.675. The context
		// argument is not read.
		return screenHeight / 1600.0f;
	}
	
	public void recycle() {
		heli1Bitmap.recycle();
		heli2Bitmap.recycle();
	}
	
	/**
	 * Restarts the fade and slide from the beginning; the constructor calls it, and it can be
	 * called again to replay the intro.
	 */
	public void reset() {
		
		heliTick = 0;
		heliIndex = 0;
		
		fadeHex = "00";
        // Setting the hex string and the parsed value together keeps each alpha in step with its
        // string form.
        fadeAlpha = Integer.parseInt(fadeHex, 16);
        
        textHex = "00";
        adsAlpha = Integer.parseInt(textHex, 16);
		
        frameCounter = 0;
        
        // Buttons start off-place and slide in by a twentieth of the start offset per frame
        offsetStep = screenWidth / 5;
    	settingsOffsetX = offsetStep;
    	menuOffsetX = -1 * offsetStep;
    	
    	bottomOffsetY = offsetStep;
    	topOffsetY = -1 * offsetStep;
    	
    	// Integer division: a start offset of 216 gives a step of 10, so a row needs about 21
    	// frames to reach its place.
    	offsetStep = offsetStep / 20;
    	
	}
	
	/**
	 * The hit box covers the icon plus its 15 px margin and 20 px of slack from the top-left
	 * corner. While the row is still sliding, the negative topOffsetY makes the box shorter.
	 */
	public boolean isPlayTouched(float x, float y) {
		
		return x > 0 && x < 15 + playBitmap.getWidth() + 20 && y > 0 && y < 15 + playBitmap.getHeight() + topOffsetY + 20;
	}
	
	/**
	 * Uses extrasVisible from the last draw, so it fails while the icon is hidden; the leaderboard
	 * test works the same way.
	 */
	public boolean isAchievementTouched(float x, float y) {
		
		return extrasVisible == true && x > 30 + playBitmap.getWidth() && x < 30 + playBitmap.getWidth() + achievementBitmap.getWidth() 
				&& y > 0 && y < 15 + playBitmap.getHeight() + topOffsetY + 20;
	}
	
	public boolean isAdsTouched(float x, float y) {
		
		// The box extends to the right screen edge and, like the others, shrinks while the top row
		// slides in.
		return adsHidden == false && x > screenWidth - 15 - adsBitmap.getWidth() && x < screenWidth && y > 0 && y < 30 + adsBitmap.getHeight() + topOffsetY;
	}
	
	public boolean isLeaderboardTouched(float x, float y) {
		
		return extrasVisible == true && x > 15 + playBitmap.getWidth() + 30 + achievementBitmap.getWidth() && x < 15 + playBitmap.getWidth() + 30 + achievementBitmap.getWidth() + leaderboardBitmap.getWidth() 
				&& y > 0 && y < 15 + playBitmap.getHeight() + topOffsetY + 20;
	}

	public boolean isSettingsTouched(float x, float y) {
		// The box is the label's bounds widened by 20 px on each side and follows settingsOffsetX
		// as the label slides; it needs bounds from a previous draw.
		return x > screenWidth / 2 - settingsBounds.width() / 2 + settingsOffsetX - 20 && 
				x < screenWidth / 2 - settingsBounds.width() / 2 + settingsOffsetX + settingsBounds.width() + 20 && 
				y > screenHeight / 4 * 2 + playBounds.height() / 2 + 30 - 20 &&
				y < (screenHeight / 4 * 2 + settingsBounds.height()) + playBounds.height() / 2 + 30 + 20;
	}
	
	public boolean isExitTouched(float x, float y) {
		return x > screenWidth / 2 - exitBounds.width() / 2 + menuOffsetX - 20 && 
				x < screenWidth / 2 - exitBounds.width() / 2 + menuOffsetX + exitBounds.width() + 20 && 
				y > screenHeight / 4 * 2 + settingsBounds.height() + playBounds.height() + 60 - 20 &&
				y < (screenHeight / 4 * 2 + settingsBounds.height()) + exitBounds.height() / 2 + playBounds.height() + 60 + 20;
	}
	
	/**
	 * The box spans from 20 px above the half-height line down to half the label height plus 20
	 * px.
	 */
	public boolean isPlayLabelTouched(float x, float y) {		
		
		return x > screenWidth / 2 - playBounds.width() / 2 + menuOffsetX - 20 && 
				x < screenWidth / 2 - playBounds.width() / 2 + menuOffsetX + playBounds.width() + 20 && 
				y > screenHeight / 4 * 2 - 20 &&
				y < (screenHeight / 4 * 2) + playBounds.height() / 2 + 20;
	}
	
	public boolean isFacebookTouched(float x, float y) {
		// The bottom hit tests add bottomOffsetY, so a box sits below the screen until its row has
		// slid in.
		return x > 0 && x < 15 + fbBitmap.getWidth() + 15 && y > screenHeight - fbBitmap.getHeight() + bottomOffsetY - 20 && y < screenHeight + bottomOffsetY;
	}
	
	public boolean isTwitterTouched(float x, float y) {
		return x > 0 && x < 15 + twitterBitmap.getWidth() + 15 && y > screenHeight - 30 - fbBitmap.getHeight() - twitterBitmap.getHeight() + bottomOffsetY - 20 && y < screenHeight - 30 - fbBitmap.getHeight() + bottomOffsetY;
	}
	
	public boolean isWebTouched(float x, float y) {
		return x > 15 + fbBitmap.getWidth() + 15 && x < 15 + fbBitmap.getWidth() + 15 + webBitmap.getWidth() && y > screenHeight - webBitmap.getHeight() + bottomOffsetY - 20 && y < screenHeight + bottomOffsetY;
	}
	
	public boolean isRateTouched(float x, float y) {
		// The left edge has an extra 20 px of slack beyond the icon's 15 px margin, and the box
		// runs to the right screen edge.
		return x > screenWidth - rateBitmap.getWidth() - 15 - 15 - 20 && x < screenWidth && y > screenHeight - rateBitmap.getHeight() + bottomOffsetY - 20 && y < screenHeight + bottomOffsetY;
	}
	
}
