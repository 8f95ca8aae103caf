/*
 * Shows an in-game promotion panel near the top-right corner on every tenth construction, tracked
 * with a counter stored in SharedPreferences. When the panel is due, it picks a random line from
 * an asset text file, loads a scaled icon and close button, and works out the panel layout from
 * text and icon sizes. render waits about a hundred frames, then fades the panel in. A touch goes
 * through checkCollision, which records whether the close button or the panel was hit, then
 * through finishCollision. finishCollision may open a market link and starts the fade-out, after
 * which canDisplay turns false.
 */
package com.elvotor.helicopter.model;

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
import com.elvotor.helicopter.main.MainActivity;
import com.elvotor.helicopter.main.MainGamePanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class Promo extends Sprite {

	private static final String PATH_CLOSE = "promo/close.png";
	private static final String PATH_DIR_ICONS = "promo/apps/";
	private static final String PATH_TXT = "promo/apps.txt";
	/**
	 * SharedPreferences keys in the "settings" file: the construction counter and the flag that
	 * allows display.
	 */
	private static final String PREFS_PROMO_COUNTER = "promoCounter";
	private static final String PREFS_PROMO_DISPLAY = "promoCanDisplay";

	private static final int SPACE_LEFT = 5;
	private static final int SPACE_TOP = 5;
	private static final int SPACE_RIGHT = 5;
	private static final int SPACE_BOTTOM = 5;
	private static final int SPACE_TEXT_IMG = 5;
	private static final int TEXT_SPACE = 5;

	private static final int COLOR_RECT_INNER = 0xFF5F6358;
	private static final int COLOR_RECT_OUTER = 0xFF333333;
	private static final int COLOR_TEXT = 0xFFD2DBC3;
	private static final int COLOR_RECT_INV_UNSELECTED = 0x00000000; // invisible
	private static final int COLOR_RECT_INV_SELECTED = 0x66000000; // 40%

	private static final int CORNER_OUTTER_THICK = 5;
	private static final int RECT_ROUNDING = 15;

	private static final int ALPHA_TOUCHED = 120;
	
	/**
	 * Number of render calls to wait before the panel is first drawn.
	 */
	private static final int DISPLAY_COUNTER = 100;
	/**
	 * The panel is due when the stored counter, after incrementing, is a multiple of this.
	 */
	private static final int DISPLAY_INTERVAL = 10;
	/**
	 * Alpha step per frame for both fade-in and fade-out; it divides 250 exactly, so the fade-out
	 * lands on zero.
	 */
	private static final int DISPLAY_INCREMENT = 25;
	
	/**
	 * Public touch flags that render reads to dim the close button or darken the panel.
	 */
	public boolean isTouched = false;
	public boolean isTouchedClose = false;
	/**
	 * Set once the fade-in has ended (or the panel was closed); checkCollision ignores touches
	 * until then.
	 */
	public boolean completeDisplayed = false;

	private static final boolean CAN_DISABLE_DISPLAYING = false;
	
	private boolean canDisplay;
	private boolean isClosed;
	

	private RectF rectOutter;
	private RectF rectInner;

	private Rect rectAppName;
	private Rect rectDesc;

	private Rect rectImgSrc;
	private Rect rectImgDst;

	private Rect rectCloseSrc;
	private Rect rectCloseDst;

	private Paint paint;
	private Bitmap icon;
	private Bitmap close;

	private Typeface tfNormal;

	private ArrayList<String> appsArray;
	private String appDesc;
	private String appName;
	private String appPackage;

	private int maxWidth;
	private int maxHeight;
	private int alphaCounter;
	private int counter;
	private int corner_space;

	private boolean loadedBmp;

	private boolean canOpen;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	public Promo(Context context) {
		super(context);
		this.context = context;
		getPrefs();
		
		// Any exception while picking the app or laying out the panel turns the promo off. For
		// example, an empty apps file makes nextInt(0) throw, and a line with fewer than three
		// fields throws on the index.
		if(canDisplay){
			try {
				selectInfo();
				init();
			} catch (Exception e) {
				canDisplay = false;
			}
		}
		
	}

	/* SETTERS - GETTERS --------------------------------------------------- */
	public boolean isCanDisplay() {
		return canDisplay;
	}

	public void setCanDisplay(boolean canDisplay) {
		this.canDisplay = canDisplay;
	}

	/* GRAPHICS ------------------------------------------------------------ */
	public void render(Canvas canvas) {
		if (canDisplay) {
			// The counter starts at 0 and only increases while it is 100 or less, so calls 1 to
			// 101 just count and call 102 draws the first frame.
			if (counter > DISPLAY_COUNTER) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(COLOR_RECT_OUTER);
				// Alpha is set after setColor each time, because setColor replaces the alpha with
				// the colour's own.
				paint.setAlpha(alphaCounter);
				canvas.drawRoundRect(rectOutter, RECT_ROUNDING, RECT_ROUNDING,
						paint);

				paint.setColor(COLOR_RECT_INNER);
				paint.setAlpha(alphaCounter);
				canvas.drawRoundRect(rectInner, RECT_ROUNDING, RECT_ROUNDING,
						paint);

				paint.setColor(COLOR_TEXT);
				paint.setAlpha(alphaCounter);

				paint.setTextSize(getTextSize());
				paint.setTypeface(tfNormal);
				// The name's baseline sits just above the icon's vertical centre and the
				// description's just below it, offset by the description's height.
				canvas.drawText(appName, rectImgDst.right + SPACE_LEFT,
						rectImgDst.centerY() - SPACE_TOP, paint);
				
				paint.setTextSize(getTextSizeSmall());
				canvas.drawText(appDesc,rectImgDst.right + SPACE_LEFT,
						rectImgDst.centerY() + SPACE_TOP + rectDesc.height(), paint);

				canvas.drawBitmap(icon, rectImgSrc, rectImgDst, paint);

				// A pressed close button is drawn at a fixed dimmed alpha instead of the fade
				// value.
				if (isTouchedClose)
					paint.setAlpha(ALPHA_TOUCHED);
				else
					paint.setAlpha(alphaCounter);
				canvas.drawBitmap(close, rectCloseSrc, rectCloseDst, paint);

				// The overlay is drawn last over the whole outer panel, so a touched panel appears
				// darkened by 40 percent.
				if (isTouched)
					paint.setColor(COLOR_RECT_INV_SELECTED);
				else
					paint.setColor(COLOR_RECT_INV_UNSELECTED);

				canvas.drawRoundRect(rectOutter, RECT_ROUNDING,
						RECT_ROUNDING, paint);
				
				// Fade-in goes 0, 25, ... 250, taking ten drawn frames; at 250 the condition fails
				// and completeDisplayed becomes true.
				if (alphaCounter < 250 && !isClosed){
					alphaCounter += DISPLAY_INCREMENT;
				}else{
					completeDisplayed = true;
				}
				
				// After closing, alpha drops by 25 per frame; the frame after it reaches 0 sets
				// canDisplay to false. A close during the fade-in starts the fade-out from the
				// current value.
				if(isClosed) {
					if(alphaCounter <= 0) canDisplay = false;
					
					if(alphaCounter > 0)
						alphaCounter -= DISPLAY_INCREMENT;
				}

			} else {
				counter++;
			}
		}
	}

	/**
	 * Needs icon, close, appName and appDesc to be set by selectInfo first; a null bitmap or
	 * string throws here and the constructor disables the promo.
	 */
	private void init() {
		alphaCounter = 0;
		counter = 0;
		isClosed = false;
		
		paint = new Paint();

		rectOutter = new RectF();
		rectInner = new RectF();
		
		rectAppName = new Rect();
		rectDesc = new Rect();
		
		rectImgSrc = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		rectImgDst = new Rect();
		
		rectCloseSrc = new Rect(0, 0, close.getWidth(), close.getHeight());
		rectCloseDst = new Rect();
		
		tfNormal = Typeface.createFromAsset(context.getResources()
				.getAssets(), context.getResources().getString(R.string.text_normal));

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_TEXT);
		
		paint.setTextSize(getTextSize());
		paint.setTypeface(tfNormal);
		// Text bounds are measured at the same sizes and typeface render uses, so the layout fits
		// the drawn text.
		paint.getTextBounds(appName, 0, appName.length(), rectAppName);
		
		paint.setTextSize(getTextSizeSmall());
		paint.getTextBounds(appDesc, 0, appDesc.length(), rectDesc);

		// Panel content width is the wider of the two text lines; content height is the larger of
		// the text block (both lines plus TEXT_SPACE) and the icon.
		maxWidth = rectAppName.width() > rectDesc.width() ? rectAppName.width() : rectDesc.width();
		maxHeight = rectAppName.height() + rectDesc.height() + TEXT_SPACE > icon.getHeight() ? rectAppName.height() + rectDesc.height() + TEXT_SPACE : icon.getHeight();
		// Offsets the panel by half the close button plus the border thickness, so the close
		// button overlaps the panel's top-right corner. With height 480 the button is 48 pixels
		// wide and the offset is 24 + 5 = 29.
		corner_space = close.getWidth() / 2 + CORNER_OUTTER_THICK;
		
		rectInner.right = width - corner_space - SPACE_RIGHT;
		rectInner.left = (width - corner_space) - SPACE_RIGHT - SPACE_LEFT - SPACE_TEXT_IMG
				- TEXT_SPACE - maxWidth - icon.getWidth();
		rectInner.top = corner_space + SPACE_TOP;
		rectInner.bottom = corner_space + SPACE_TOP + SPACE_TEXT_IMG
				+ TEXT_SPACE + maxHeight;

		rectOutter.right = width - corner_space;
		rectOutter.left = width - corner_space - CORNER_OUTTER_THICK * 2
				- SPACE_RIGHT - SPACE_LEFT - SPACE_TEXT_IMG - maxWidth - icon.getWidth();
		rectOutter.top = corner_space;
		rectOutter.bottom = corner_space + CORNER_OUTTER_THICK * 2 + SPACE_TOP
				+ SPACE_TEXT_IMG + maxHeight;
		
		rectImgDst.left = width - corner_space - SPACE_RIGHT
				- SPACE_TEXT_IMG - TEXT_SPACE - maxWidth - icon.getWidth();
		rectImgDst.right = width - corner_space - SPACE_RIGHT
				- SPACE_TEXT_IMG - TEXT_SPACE - maxWidth;
		rectImgDst.top = corner_space + SPACE_TOP + TEXT_SPACE;
		rectImgDst.bottom = corner_space + SPACE_TOP + TEXT_SPACE + icon.getHeight();

		// The close button sits in the top-right corner, inset 5 pixels from the top and right
		// edges.
		rectCloseDst.left = width - close.getWidth() - SPACE_RIGHT;
		rectCloseDst.right = width - SPACE_RIGHT;
		rectCloseDst.top = SPACE_TOP;
		rectCloseDst.bottom = close.getHeight() + SPACE_TOP;
		
	}

	/* COLLISIONS ---------------------------------------------------------- */
	public boolean checkCollision(float touchX, float touchY) {
		// Close is tested first, so a touch where the button overlaps the panel counts as close.
		// Returns true whenever the touch hit either area.
		if (canDisplay && completeDisplayed) {
			if (rectCloseDst.contains((int) touchX, (int) touchY)) {
				canOpen = false;
				isTouchedClose = true;
			} else if (rectOutter.contains((int) touchX, (int) touchY)) {
				canOpen = true;
				isTouched = true;
			} else {
				isTouched = isTouchedClose = false;
				return false;
			}

			return true;
		} else
			return false;
	}

	/**
	 * Meant to run after a checkCollision that returned true. It opens the link only if the last
	 * hit was the panel body, and any exception from the cast or the call is ignored. The fade-out
	 * starts in either case.
	 */
	public void finishCollision() {
		if (canOpen) {
			try {
				((MainActivity) context).openMarketLink(appPackage);
			} catch (Exception e) {
			}
		}

		isClosed = true;
	}

	/**
	 * Text sizes scale with the inherited height; with height 480 they are about 22.9 and 19.2.
	 */
	private float getTextSize() {
		return (float) height / 21;
	}
	
	private float getTextSizeSmall() {
		return (float) height / 25;
	}

	/**
	 * Each line of the apps file is split on ';' into the icon file name under promo/apps/, the
	 * app name and the package. The description is one shared text, the same for every app.
	 */
	private void selectInfo() {
		BufferedReader reader = null;
		String line;
		String[] fields;
		Random rand;
		int linePos;
		appsArray = new ArrayList<String>();

		try {
			reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(PATH_TXT), "UTF-8"));

			// do reading, usually loop until end of file reading
			line = reader.readLine();
			while (line != null) {
				appsArray.add(line);
				line = reader.readLine();
			}
		} catch (IOException e) {
			//log the exception
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		rand = new Random();

		linePos = rand.nextInt(appsArray.size());

		fields = appsArray.get(linePos).split(";");
		appName = fields[1];
		appDesc = MainGamePanel.content.getText("promo_desc");
		appPackage = fields[2];
		icon = returnScaledBitmap(PATH_DIR_ICONS + fields[0], getIconSize());
		close = returnScaledBitmap(PATH_CLOSE, getCloseSize());
		// Set even if a bitmap load returned null; recycleBitmap relies on it to know the load
		// ran.
		loadedBmp = true;
	}

	private float getCloseSize() {
		return (float) height / 10;
	}
	
	private float getIconSize() {
		return (float) height / 6;
	}

	/**
	 * The first decode reads only the dimensions and its result is not used; reset rewinds the
	 * asset stream so the full decode starts from the beginning. The bitmap is scaled to a square
	 * of dim rounded, with no aspect correction, and an IOException gives null.
	 */
	private Bitmap returnScaledBitmap(String imgPath, float dim) {
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bmp = null, scaledBmp = null;
		try {
			istr = assetManager.open(imgPath);
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(istr, null, bitmapOptions);
			istr.reset();
			bmp = BitmapFactory.decodeStream(istr);
			istr.close();

			scaledBmp = Bitmap.createScaledBitmap(bmp, Math.round(dim), Math.round(dim), true);
		} catch (IOException e) {
			//log the exception
			e.printStackTrace();
		}
		return scaledBmp;
	}
	
	/**
	 * Each construction adds one to the stored counter. When the new value is a multiple of 10 and
	 * display is allowed (the default is true), the promo is shown and the counter restarts at 0.
	 * For example, a stored 9 becomes 10, the panel shows, and 0 is saved.
	 */
	private void getPrefs() {
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		int counter = settings.getInt(PREFS_PROMO_COUNTER, 0);
		counter++;
		
		if (counter % DISPLAY_INTERVAL == 0) {
			// check if display is disabled
			if (settings.getBoolean(PREFS_PROMO_DISPLAY, true)) {
				canDisplay = true;
				counter = 0;
			} else {
				editor = settings.edit();
				editor.putInt(PREFS_PROMO_COUNTER, 0);
				editor.commit();
			}
		} 

		// update a counter in any case
		editor = settings.edit();
		editor.putInt(PREFS_PROMO_COUNTER, counter);
		editor.commit();
	}

	/**
	 * Only recycles after selectInfo got as far as loading both bitmaps.
	 */
	public void recycleBitmap() {
		if (loadedBmp) {
			icon.recycle();
			close.recycle();
		}
	}

}
