/*
 * Draws the in-game score overlay: the current distance and score on the left, the saved best
 * distance and best score on the right, and a menu button in the top-right corner. Each render
 * call made while the state is RUNNING adds one to the distance, so distance counts frames.
 * setBestValues raises the bests from the run just played, writes both to the "settings"
 * SharedPreferences, and asks the hosting MainActivity to unlock achievements and submit each
 * record that improved. setDefaultValues reloads the bests and zeroes the run counters, and
 * recycleBitmap ends all drawing because render returns early once the bitmaps are recycled.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.MainActivity;
import com.elvotor.helicopter.main.MainGamePanel;

import java.util.Random;

public class Score extends Sprite {

	private Paint paint;

	/**
	 * Only RUNNING makes render advance the distance; in the default WAITING state the counters
	 * are drawn but stay frozen. Score declares its own field, which hides Sprite's state, and
	 * every read in this class uses this one.
	 */
	public State state = State.WAITING;
	
	private Context context;
	private SharedPreferences settings;
	private Random rand;
	
	/**
	 * These rectangles are reused on each frame as output buffers for getTextBounds, so no Rect is
	 * allocated while drawing.
	 */
	private Rect rectDistText, rectBestDistText, rectBestScoreText, rectScoreText;
	private long bestDistance, bestScore;
	private final Typeface tfNormal;
	private final String textDistance, textScore, textBestDistance, textBestScore;
	private int distance, score;
	private boolean newBestDist, newBestScore;

	private final static int COLOR_TEXT = 0xFF979E8C;
	
	/**
	 * Pixel insets of the text from the screen edges; drawText uses the y value as the text
	 * baseline.
	 */
	private final static int TXT_CORNERS_W = 15;
	private final static int TXT_CORNERS_H = 10;

	private final static int COLOR_BTN = 0xFF007F7F;
	private final static int BTN_CORNERS_W = 15;
	private final static int BTN_CORNERS_H = 15;
	
	private final Bitmap btnMenu, btnMenuSelected;
	/**
	 * When true, render draws the selected version of the menu bitmap; setDefaultValues clears it.
	 */
	public boolean isBtnMenuTouched;
	
    public Score(Context context) {
		super(context);
		this.context = context;

		rand = new Random();
		// get localised strings
		textDistance = MainGamePanel.content.getText("distance");
		textBestDistance = MainGamePanel.content.getText("best_distance");
		textBestScore = MainGamePanel.content.getText("best_score");
		textScore = MainGamePanel.content.getText("score");

		tfNormal = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));
		// Sizes come from the overriding getScaleFactor (width / 1000), not from Sprite's divisor.
		btnMenu = returnScaledBitmap(R.drawable.btn_menu_unselected);
		btnMenuSelected = returnScaledBitmap(R.drawable.btn_menu_selected);

		// setDefaultValues needs the context field set above. setPaint uses height, which the
		// Sprite constructor has already filled.
		setDefaultValues();
		setPaint();
	}

	private void setPaint(){
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(tfNormal);
		paint.setTextSize(getTextMetrics());
		rectDistText = new Rect();
		rectBestDistText = new Rect();
		rectBestScoreText = new Rect();
		rectScoreText = new Rect();
	}
	// scale the bitmap according to screen size
	private Bitmap returnScaledBitmap(int bitmap){
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without loading pixels. The second
		// decode loads the bitmap, which is then resized, e.g. 200 px wide on a 1080 px screen →
		// 200 × 1.08 = 216 px.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), bitmap, bitmapOptions);
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap), Math.round(bitmapOptions.outWidth * getScaleFactor(context)), Math.round(bitmapOptions.outHeight * getScaleFactor(context)), true);
	}

	public void setDefaultValues(){
		isBtnMenuTouched = false;
		// The bests are read as longs under these keys, and setBestValues writes back to the same
		// keys. With no saved value they start at 0.
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		bestDistance = settings.getLong("bestDistanceInt", 0);
		bestScore = settings.getLong("bestScoreInt", 0);
		distance = 0;
		score = 0;
	}
	
	public void render(Canvas canvas){
		// After recycleBitmap, drawing stops here, because drawing a recycled bitmap throws.
		if(btnMenu.isRecycled() || btnMenuSelected.isRecycled()){
			return;
		}
		if(state == State.RUNNING){
			// Distance grows by one per rendered frame, so the "M" figure depends on the frame
			// rate.
			distance++;
		}
		String distanceFull = textDistance+": "+distance+"M";
		String distanceBestFull = textBestDistance+": "+bestDistance+"M";
		String scoreBestFull = textBestScore+": "+bestScore+" ";
		String scoreFull = textScore+": "+score;
		paint.setColor(COLOR_TEXT);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(tfNormal);
		paint.setTextSize(getTextMetrics());
		// Bounds are measured with the same paint settings used to draw, so the widths below match
		// what is drawn.
		paint.getTextBounds(distanceFull, 0, distanceFull.length(), rectDistText);
		paint.getTextBounds(distanceBestFull, 0, distanceBestFull.length(), rectBestDistText);
		paint.getTextBounds(scoreBestFull, 0, scoreBestFull.length(), rectBestScoreText);
		paint.getTextBounds(scoreFull, 0, scoreFull.length(), rectScoreText);

		canvas.drawText(distanceFull, TXT_CORNERS_W, height-TXT_CORNERS_H, paint);
		// The top-left line sits one text height (measured from the best-distance string) plus 10
		// px below the top edge.
		canvas.drawText(scoreFull, TXT_CORNERS_W, rectBestDistText.height()+TXT_CORNERS_H, paint);
		
		// Right-aligned: x = width − text width − 15. Best distance sits one best-score line plus
		// two gaps above the bottom, so the two bests stack.
		canvas.drawText(distanceBestFull, width-rectBestDistText.width()-TXT_CORNERS_W, height-TXT_CORNERS_H*2-rectBestScoreText.height(), paint);
		canvas.drawText(scoreBestFull, width-rectBestScoreText.width()-TXT_CORNERS_W, height-TXT_CORNERS_H, paint);

		// The button's left edge is width − 15 − its own width, so its right edge sits 15 px from
		// the screen edge and its top 15 px from the top.
		canvas.drawBitmap(!isBtnMenuTouched ? btnMenu : btnMenuSelected, width-BTN_CORNERS_W-btnMenu.getWidth(), BTN_CORNERS_H, paint);
		
	}

	public boolean isCollidingTxt_Menu(float x, float y){
		// Hit box grows by TOUCH_TOLLERANCE (20) left, right and below, but only 5 px above (20/4
		// in integer math). E.g. width 1080 with a 100 px button: x must lie in (945, 1085).
		if(x > width-BTN_CORNERS_W-btnMenu.getWidth()-TOUCH_TOLLERANCE && x < width-BTN_CORNERS_W+TOUCH_TOLLERANCE && y > -TOUCH_TOLLERANCE/4 && y < BTN_CORNERS_H + btnMenu.getHeight() + TOUCH_TOLLERANCE){
			return true;
		}
		return false;
	}
	
	public void addScore(int scorePlus){
		score += scorePlus;
	}

	public int getScore(){
		return score;
	}
	
	public int getDistance(){
		return distance;
	}
	
	/**
	 * Bests only move upward; each flag records which one improved, so only that leaderboard is
	 * submitted below.
	 */
	public void setBestValues(){
		if(distance > bestDistance){
			newBestDist = true;
			bestDistance = distance;
		}
		if(score > bestScore){
			newBestScore = true;
			bestScore = score;
		}
		//save values
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("bestDistanceInt", bestDistance);
		editor.putLong("bestScoreInt", bestScore);
		// commit writes synchronously, and both values are stored even when neither changed.
		editor.commit();
		// unlock achievements
		try {
			((MainActivity) this.context).unlockBestAchievements();
		} catch (Exception e) {
			// Any failure in the activity call, including a context that is not a MainActivity, is
			// printed and swallowed, so the saved bests above are kept.
			e.printStackTrace();
		}
		// submit scores
		if(newBestScore){
			// The flag is cleared before submitting, so a record triggers one submission even if
			// the call throws.
			newBestScore = false;
			// Passes the same preference key written above together with the leaderboard's string
			// resource id.
			try {
				((MainActivity) this.context).submitScore(true, "bestScoreBool", "bestScoreInt", R.string.leaderboard_best_score);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(newBestDist){
			newBestDist = false;
			try {
				((MainActivity) this.context).submitScore(true, "bestDistBool", "bestDistanceInt", R.string.leaderboard_best_distance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	public int getTextMetrics(){
		// Text height is 1/22 of the screen height, e.g. 1080 / 22 = 49 px in integer division.
		return height / 22;
	}
	
	@Override
	public float getScaleFactor(Context context) {
		// Replaces Sprite's width / 787 with width / 1000, so this class's bitmaps come out
		// smaller, e.g. 1080 / 1000 = 1.08.
		return (float) width / 1000;
	}
	
	public void recycleBitmap(){
		// The bitmaps are final and never decoded again, so after this call the object can no
		// longer draw.
		btnMenu.recycle();
		btnMenuSelected.recycle();
	}
}
