/*
 * Shows a promotion banner in the top-right corner on some launches, picked at random from a list
 * in the app assets. The constructor bumps a counter in shared preferences to decide visibility.
 * Only when visible does it load the list, icons and layout; any exception there hides the banner.
 * Each draw() call waits about 100 frames, then fades the banner in, and after open() fades it
 * out. handleTouch() records which area was pressed and open() acts on that record, so the link is
 * followed only if a banner touch came first.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.GameView;
import com.elvotor.helicopter.main.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class PromoBanner extends Sprite {
	
	private String appName, description, url;
	
	private boolean dismissed, loaded;
	
	private ArrayList<String> promoLines;
	
	private Bitmap appIcon, closeIcon;
	
	private RectF bgRect, outerRect;
	
	private Rect iconRect, iconSrcRect, closeRect, closeSrcRect, nameBounds, descBounds;
	
	private Paint paint;
	
	private int alpha, delayFrames, margin, textWidth, textHeight;
	
	public boolean highlighted = false, closeHighlighted = false, ready = false;
	
	private boolean clickedBanner, visible;
	
	private Typeface typeface;
	
	private SharedPreferences prefs;
	
	private SharedPreferences.Editor prefsEditor;

	public PromoBanner(Context context) {
		super(context);
		this.context = context;
		updatePromoCounter();
		if (visible) {
			try {
				loadPromoList();
				layoutViews();
			} catch (Exception ex) {
				visible = false;
			}
		}
	}
	
	/**
	 * Decodes an asset image and scales it to a square of maxHeight by maxHeight pixels, whatever
	 * its original aspect ratio. On an IOException it returns null, which makes the later
	 * layoutViews() call throw and hides the banner.
	 */
	private Bitmap loadAsset(String filePath, float maxHeight) {
		AssetManager assets = context.getAssets();
		InputStream stream;
		BitmapFactory.Options options;
		Bitmap bitmap = null;
		try {
			stream = assets.open(filePath);
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, options);
			// The first decode pass only fills options with the bounds, so the stream is rewound
			// before the real decode.
			stream.reset();
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			return Bitmap.createScaledBitmap(bitmap, Math.round(maxHeight), Math.round(maxHeight), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// The promo is shown on every fifth step of the stored counter
	private void updatePromoCounter() {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// For example, a stored 4 becomes 5, which shows the banner and stores 0; a stored 2
		// becomes 3 and is stored as is.
		int promoCounter = prefs.getInt("promoCounter", 0) + 1;
		if (promoCounter % 5 == 0) {
			if (prefs.getBoolean("promoCanDisplay", true)) {
				visible = true;
				promoCounter = 0;
			} else {
				prefsEditor = prefs.edit();
    	    	prefsEditor.putInt("promoCounter", 0);
    	    	prefsEditor.commit();
			}
		}
		prefsEditor = prefs.edit();
    	prefsEditor.putInt("promoCounter", promoCounter);
    	prefsEditor.commit();
	}
	
	/**
	 * All banner sizes follow screen height: at 1080 pixels, the close button is 108, the icon
	 * 180, and the title and description text about 51 and 43.
	 */
	private float closeSize() {
		return screenHeight / 10.0F;
	}
	
	private float iconSize() {
		return screenHeight / 6.0F;
	}
	
	private float titleTextSize() {
		return screenHeight / 21.0F;
	}
	
	private float descTextSize() {
		return screenHeight / 25.0F;
	}
	
	private void layoutViews() {
		alpha = 0;
		delayFrames = 0;
		dismissed = false;
		
		paint = new Paint();

		bgRect = new RectF();
		outerRect = new RectF();
		
		nameBounds = new Rect();
		descBounds = new Rect();
		iconSrcRect = new Rect(0, 0, appIcon.getWidth(), appIcon.getHeight());
		iconRect = new Rect();
		
		closeSrcRect = new Rect(0, 0, closeIcon.getWidth(), closeIcon.getHeight());
		closeRect = new Rect();
		
		typeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffd2dbc3);
		paint.setTextSize(titleTextSize());
		paint.setTypeface(typeface);
		paint.getTextBounds(appName, 0, appName.length(), nameBounds);
		paint.setTextSize(descTextSize());
		paint.getTextBounds(description, 0, description.length(), descBounds);
		
		// The text block is as wide as the wider of the two lines, and as tall as both lines plus
		// 5 or the icon height, whichever is larger.
		Rect tmp = nameBounds.width() > descBounds.width() ? nameBounds : descBounds;
		textWidth = tmp.width();
		textHeight = nameBounds.height() + descBounds.height() + 5 > appIcon.getHeight() ? nameBounds.height() + descBounds.height() + 5 : appIcon.getHeight();
		
		// This margin puts the close button's centre on bgRect's top-right corner, since the
		// button spans 5 pixels in from the right and top and the icons are square. At 1080
		// height, the margin is 54 + 5 = 59.
		margin = closeIcon.getWidth() / 2 + 5;
		
		// outerRect sits 5 pixels inside bgRect on every side, giving an inner panel with a dark
		// border.
		outerRect.right = screenWidth - margin - 5;
		outerRect.left = screenWidth - margin - 5 - 5 - 5 - 5 - textWidth - appIcon.getWidth();
		outerRect.top = margin + 5;
		outerRect.bottom = margin + 5 + 5 + 5 + textHeight;
		
		bgRect.right = screenWidth - margin;
		bgRect.left = screenWidth - margin - 10 - 5 - 5 - 5 - textWidth - appIcon.getWidth();
		bgRect.top = margin;
		bgRect.bottom = margin + 10 + 5 + 5 + textHeight;
		
		// The icon sits 15 pixels left of the text block and 10 below bgRect's top. Text is drawn
		// from 5 pixels right of the icon, so it ends 5 pixels inside outerRect.
		iconRect.left = screenWidth - margin - 5 - 5 - 5 - textWidth  - appIcon.getWidth();
		iconRect.right = screenWidth - margin - 5 - 5 - 5 - textWidth;
		iconRect.top = margin + 5 + 5;
		iconRect.bottom = margin + 5 + 5 + appIcon.getHeight();
		
		closeRect.left = screenWidth - closeIcon.getWidth() - 5;
		closeRect.right = screenWidth - 5;
		closeRect.top = 5;
		closeRect.bottom = 5 + closeIcon.getHeight();
	}
	
	/**
	 * Each line of promo/apps.txt holds semicolon-separated fields: an icon file under
	 * promo/apps/, the app name, then the URL. An empty list or a line with fewer than three
	 * fields throws, which the constructor catches to hide the banner.
	 */
	private void loadPromoList() {
		promoLines = new ArrayList<String>();
		BufferedReader in = null;
		try {
			String line;
			in = new BufferedReader(new InputStreamReader(context.getAssets().open("promo/apps.txt"), "UTF-8"));
			while ((line = in.readLine()) != null)	{
				promoLines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close(); 
				}
			} catch (IOException e) {}
		}
		Random rand = new Random();
		String[] promoInfo = promoLines.get(rand.nextInt(promoLines.size())).split(";");
		appName = promoInfo[1];
		description = GameView.strings.getString("promo_desc");
		url = promoInfo[2];
		appIcon = loadAsset("promo/apps/" + promoInfo[0], iconSize());
		closeIcon = loadAsset("promo/close.png", closeSize());
		// Set only when this method reaches its end, so release() skips recycling if an exception
		// stopped it earlier.
		loaded = true;
	}
	
	public void draw(Canvas canvas) {
		if (visible) {
			// delayFrames counts from 0 to 101 before anything is drawn.
			if (delayFrames > 100) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xff333333);
				paint.setAlpha(alpha);
				canvas.drawRoundRect(bgRect, 15, 15, paint);
				// Each setColor resets alpha, so the fade alpha is applied again after every
				// colour change.
				paint.setColor(0xff5f6358);
				paint.setAlpha(alpha);
				canvas.drawRoundRect(outerRect, 15, 15, paint);
				paint.setColor(0xffd2dbc3);
				paint.setAlpha(alpha);
				paint.setTextSize(titleTextSize());
				paint.setTypeface(typeface);
				canvas.drawText(appName, iconRect.right + 5, iconRect.centerY() - 5, paint);
				paint.setTextSize(descTextSize());
				canvas.drawText(description, iconRect.right + 5, iconRect.centerY() + 5 + descBounds.height(), paint);
				canvas.drawBitmap(appIcon, iconSrcRect, iconRect, paint);
				paint.setAlpha(closeHighlighted ? 120 : alpha);
				canvas.drawBitmap(closeIcon, closeSrcRect, closeRect, paint);
				// Colour 0 is fully transparent, so this final pass darkens the banner only while
				// it is pressed.
				paint.setColor(highlighted ? 0x66000000 : 0);
				canvas.drawRoundRect(bgRect, 15, 15, paint);
				
				// Alpha climbs 0, 25, … 250 over ten frames. ready, which enables touches, turns
				// true on the next frame and also during fade-out.
				if (alpha < 250 && dismissed == false) {
					alpha += 25;
				} else {
					ready = true;
				}
				
				// Fade-out also steps by 25 per frame; visible turns false on the first frame that
				// sees alpha at 0 or below.
				if (dismissed) {
					if (alpha <= 0) {
						visible = false;
					}
					if (alpha > 0) {
						alpha -= 25;
					}
				}
			} else {
				delayFrames++;
			}
		}
	}
	
	/**
	 * The close button is tested first because it overlaps the banner's corner, so a touch there
	 * counts as close. A touch outside both areas clears the highlights and returns false.
	 */
	public boolean handleTouch(float x, float y) {
		if (visible && ready) {
			if (closeRect.contains((int) x, (int) y)) {
				clickedBanner = false;
				closeHighlighted = true;
				return true;
			} else if (bgRect.contains((int) x, (int) y)) {
				clickedBanner = true;
				highlighted = true;
				return true;
			}
			highlighted = false;
			closeHighlighted = false;
		}
		return false;
	}
	
	/**
	 * Opens the chosen URL through the hosting MainActivity only if the last handled touch was on
	 * the banner body. Either way, the banner starts fading out, and a failed cast or open is
	 * ignored.
	 */
	public void open() {
		if (clickedBanner) {
			try {
				MainActivity activity = (MainActivity) context;
				activity.openUrl(url);
			} catch (Exception e) {}
		}
		dismissed = true;
	}
	
	public void release() {
		if (loaded) {
			appIcon.recycle();
			closeIcon.recycle();
		}
	}

}
