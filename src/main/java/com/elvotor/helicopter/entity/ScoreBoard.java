/*
 * Tracks and draws the current run's distance and score, the stored best values, and a menu button
 * that isMenuTouched() hit-tests. loadBest() reads the bests from shared preferences and zeroes
 * the current run, so it serves both at construction and before a new run. Each draw() call adds
 * one to distance while phase is RUNNING, so distance counts frames. saveAndReport() updates and
 * stores the bests, then notifies the hosting MainActivity and submits any new best.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.main.GameView;
import com.elvotor.helicopter.main.MainActivity;

import java.util.Random;

public class ScoreBoard extends Sprite {
	
	public State phase = State.WAITING;
	
	public boolean buttonPressed;
	
	private final Bitmap menuButton, menuButtonSelected;
	
	private final String distanceLabel, bestDistanceLabel, bestScoreLabel, scoreLabel;
	
	private final Typeface typeface;
	
	private Paint paint;
	
	private Rect distanceBounds, bestDistanceBounds, bestScoreBounds, scoreBounds;
	
	private int distance, score;
	
	private long bestDistance, bestScore;
	
	private boolean newBestDistance, newBestScore;
	
	private Context context;
	
	private SharedPreferences prefs;

	public ScoreBoard(Context context) {
		super(context);
		this.context = context;
		init();
		
		Random random = new Random();
		
		distanceLabel = GameView.strings.getString("distance");
		bestDistanceLabel = GameView.strings.getString("best_distance");
		bestScoreLabel = GameView.strings.getString("best_score");
		scoreLabel = GameView.strings.getString("score");
		
		typeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));
		
		menuButton = loadButton(R.drawable.btn_menu_unselected);
		menuButtonSelected = loadButton(R.drawable.btn_menu_selected);
		loadBest();
		initPaints();
	}
	
	/**
	 * Scales the button image to its own bounds times scale(), keeping its aspect ratio.
	 */
	private Bitmap loadButton(int id) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, options);
		bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		return Bitmap.createScaledBitmap(bitmap, Math.round(options.outWidth * scale(context)), Math.round(options.outHeight * scale(context)), true);
	}
	
	private void init() {
		
	}
	
	private void initPaints() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(typeface);
		paint.setTextSize(defaultTextSize());
		distanceBounds = new Rect();
		bestDistanceBounds = new Rect();
		bestScoreBounds = new Rect();
		scoreBounds = new Rect();
	}
	
	/**
	 * Buttons are sized against a 1000-pixel-wide layout; for example, a 1500-pixel screen gives
	 * 1.5.
	 */
	@Override
	public float scale(Context context) {
		return (float) screenWidth / 1000.0f;
	}
	
	public void addScore(int points) {
		score += points;
	}
	
	public void draw(Canvas canvas) {
		if (!menuButton.isRecycled() && !menuButtonSelected.isRecycled()) {
			if (phase == State.RUNNING) {
				distance++;
			}
			// Labels are rebuilt and measured every frame because the numbers change, and the
			// measured widths right-align the best values.
			String distanceLabelText = distanceLabel + ": " + distance + "M";
			String bestDistanceLabelText = bestDistanceLabel + ": " + bestDistance + "M";
			String bestScoreLabelText = bestScoreLabel + ": " + bestScore + " ";
			String scoreLabelText = scoreLabel + ": " + score;
			paint.setColor(0xff979e8c);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(typeface);
			paint.setTextSize(defaultTextSize());
			paint.getTextBounds(distanceLabelText, 0, distanceLabelText.length(), distanceBounds);
			paint.getTextBounds(bestDistanceLabelText, 0, bestDistanceLabelText.length(), bestDistanceBounds);
			paint.getTextBounds(bestScoreLabelText, 0, bestScoreLabelText.length(), bestScoreBounds);
			paint.getTextBounds(scoreLabelText, 0, scoreLabelText.length(), scoreBounds);
			// Distance is drawn bottom-left and score top-left. Best distance sits above best
			// score at bottom-right, and the menu button sits 15 pixels in from the top-right
			// corner.
			canvas.drawText(distanceLabelText, 15, screenHeight - 10, paint);
			canvas.drawText(scoreLabelText, 15, 10 + bestDistanceBounds.height(), paint);
			// The baseline sits one text height plus 20 above the bottom, leaving a 10-pixel gap
			// above best score, whose baseline is at screenHeight - 10.
			canvas.drawText(bestDistanceLabelText, screenWidth - 15 - bestDistanceBounds.width(), screenHeight - 20 - bestScoreBounds.height(), paint);
			canvas.drawText(bestScoreLabelText, screenWidth - 15 - bestScoreBounds.width(), screenHeight - 10, paint);
			canvas.drawBitmap(buttonPressed ? menuButtonSelected : menuButton, screenWidth - 15 - menuButton.getWidth(), 15, paint);
		}
	}
	
	public boolean isMenuTouched(float touchX, float touchY) {
		// The hit area reaches 20 pixels beyond the button to the left, right and below, and
		// starts at y = -5. For example, a 100×60 button on a 1920-pixel screen accepts x between
		// 1785 and 1925 and y below 95.
		return (touchX > (screenWidth - 15 - menuButton.getWidth() - 20)) && (touchX < (screenWidth - 15 + 20)) && (touchY > -5) && (touchY < (menuButton.getHeight() + 15 + 20));
	}
	
	public int getDistance() {
		return distance;
	}
	
	public int defaultTextSize() {
		return screenHeight / 22;
	}
	
	public void recycleBitmaps() {
		menuButton.recycle();
		menuButtonSelected.recycle();
	}
	
	/**
	 * Bests are committed before the activity is called, and submitScore receives the same
	 * preference keys just written. Each new-best flag is cleared on submission so it is not
	 * reported twice. Exceptions from the activity calls, including a failed cast, are printed and
	 * skipped.
	 */
	public void saveAndReport() {
		// A tie does not count as a new best.
		if (distance > bestDistance) {
			newBestDistance = true;
			bestDistance = distance;
		}
		if (score > bestScore) {
			newBestScore = true;
			bestScore = score;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("bestDistanceInt", bestDistance);
		editor.putLong("bestScoreInt", bestScore);
		editor.commit();
		try {
    		MainActivity activity = (MainActivity) context;
    		activity.onScoresSaved();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		if (newBestScore) {
			newBestScore = false;
			try {
	    		MainActivity activity = (MainActivity) context;
	    		activity.submitScore(true, "bestScoreBool", "bestScoreInt", R.string.leaderboard_best_score);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
		if (newBestDistance) {
			newBestDistance = false;
			try {
	    		MainActivity activity = (MainActivity) context;
	    		activity.submitScore(true, "bestDistBool", "bestDistanceInt", R.string.leaderboard_best_distance);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
	}
	
	public void loadBest() {
		buttonPressed = false;
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Missing keys default to 0.
		bestDistance = prefs.getLong("bestDistanceInt", 0);
		bestScore = prefs.getLong("bestScoreInt", 0);
		distance = 0;
		score = 0;
	}

}
