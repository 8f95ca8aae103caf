/*
 * Draws and hit-tests the game's settings screen on a Canvas, and keeps the player's choices in
 * the private "settings" SharedPreferences. The constructor reads the stored flags and locale.
 * setDefaultValues then builds one animated preview per sprite pack and measures each label, and
 * render relies on both. The isCollidingTxt_ methods map screen coordinates to a control. The
 * change, reset and select methods write to preferences at once with commit and update the fields
 * that render reads on its next frame. Label rows sit at multiples of height/7, right-aligned to
 * the screen centre, while pack previews fill a four-column grid on the right half.
 */
package com.elvotor.helicopter.screen;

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
import com.elvotor.helicopter.main.MainGamePanel;
import com.elvotor.helicopter.model.MenuStars;
import com.elvotor.helicopter.model.MyBitmap;
import com.elvotor.helicopter.model.Sprite;

import java.util.ArrayList;

public class Settings extends Sprite {
	
	private final MenuStars stars;
	/**
	 * Touch-highlight flags set from outside; while a flag is true, render draws that label in the
	 * lighter selected colour.
	 */
	public boolean isBackBtnTouched=false;
	public boolean isResetScoreTouched=false;
	public boolean isResetDistTouched=false;
	public boolean isLangTouched=false;
	public boolean isSoundEffectTouched=false;
	public boolean isGameMusicTouched=false;
	private String textSoundEffects;
	private String textGameMusic;
	private String textResetScore;
	private String textResetDistance;
	private String textLang;
	/**
	 * True while the strike-through animation for the matching reset runs; render clears it once
	 * the line has shrunk to nothing.
	 */
	public boolean resettingDist=false;
	public boolean resettingScore=false;
	private Paint paint;
	private int counter;
	/**
	 * colorAlpha climbs by 5 per frame from 0 to 255. colorValueApp climbs by 3 to 255 and,
	 * written as the two-digit hex string colorAlphaApp, becomes the alpha prefix of every label
	 * colour.
	 */
	private int colorAlpha;
	private String colorAlphaApp;
	private int colorValueApp;
	private static final int BTN_SPACE_W=40;
    private static final int BTN_SPACE_H=20;
    private static final int BTN_BACK_STROKE=5;
    private static final int COLOR_BACK=0xffc3ccb5;
    /**
     * These colours are six hex digits with no alpha; render puts colorAlphaApp in front to form
     * an #AARRGGBB string for Color.parseColor.
     */
    private static final String COLOR_BTN="333333";
    private static final String COLOR_BTN_SELECTED="808080";
    private static final int BITMAP_CORNER_SPACE=15;
    private static final String COLOR_CORNER="898E80";
    private static final String COLOR_START_AGAIN="333333";
    private static final String COLOR_START_AGAIN_SELECTED="808080";
    /**
     * Pixel ends of the two strike-through lines, moved by render each frame.
     */
    private int scoreLineStartX,scoreLineStopX,distLineStartX,distLineStopX;
    private static final int LINE_STRIKE_W=5;
    private static final int RECT_SPACE=2;
    private static final int RECT_STROKE=4;
    private static final int RECT_LINE=3;
    private ArrayList<MyBitmap> bitmapArray;
    private final String[] textSpritePack;
	/**
	 * Size of the first sprite frame decoded; used as the selection frame and hit box for every
	 * pack.
	 */
	private int baseW,baseH;
    private static final int CHECK_SPACE=20;
    /**
     * Index into both langId and langNames of the current locale.
     */
    private int langPos;
    private final Context context;
    private final Bitmap back;
    private final Bitmap btnCheckUnselected,btnCheckSelected;
    private final Rect rectBack,rectResetScore,rectResetDist,rectLang,rectSound,rectGameMusic;
    private final String[] langNames,langId;
    private SharedPreferences settings;
    private String spritePackSelected;
    /**
     * Per-pack frame counter that paces the preview animation.
     */
    private int[] spriteCounter;
    private final String[] textSpritePackId;
    private final Typeface tfNormal;
	
	/**
	 * Order matters: getPrefs opens the settings field that getLangId reads. setDefaultValues runs
	 * last because calculateRect measures textLang, which getLangId sets. The scale factors read
	 * the inherited width and height.
	 */
	public Settings(Context context) {
		super(context);
		this.context=context;
		textSoundEffects=MainGamePanel.content.getText("sound_effects");
		textGameMusic=MainGamePanel.content.getText("game_music");
		textResetScore=MainGamePanel.content.getText("reset_score");
		textResetDistance=MainGamePanel.content.getText("reset_distance");
		textSpritePack=context.getResources().getStringArray(R.array.sprite_pack_names);
		textSpritePackId=context.getResources().getStringArray(R.array.sprite_pack_id);
		langNames=context.getResources().getStringArray(R.array.lang_names);
		langId=context.getResources().getStringArray(R.array.lang_id);
		tfNormal=Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_normal));
		back=returnScaledBitmap(R.drawable.back, getScaleFactorIcon(context));
		btnCheckUnselected=returnScaledBitmap(R.drawable.btn_check_unselected,getScaleFactorCheck(context));
		btnCheckSelected=returnScaledBitmap(R.drawable.btn_check_selected,getScaleFactorCheck(context));
		rectBack = new Rect();
		rectResetScore=new Rect();
		rectResetDist=new Rect();
		rectLang=new Rect();
		rectSound=new Rect();
		rectGameMusic=new Rect();
		stars=new MenuStars(context,50);
		getPrefs();
		getLangId();
		setDefaultValues();
	}
	
	/**
	 * Sound and music default to on and the pack to sprite_heli when nothing is stored; the reset
	 * flags always start false.
	 */
	private void getPrefs() {
		settings=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
		soundEffectEnabled=settings.getBoolean("soundEffectsBool", true);
		gameMusicEnabled=settings.getBoolean("gameMusicBool", true);
		spritePackSelected=settings.getString("spritePackString", "sprite_heli");
		resetScoreEnabled=false;
		resetDistEnabled=false;
	}
	
	/**
	 * Looks up the stored locale (default en, compared ignoring case) in langId and shows its
	 * display name; with no match, langPos and textLang keep their earlier values. The four labels
	 * are fetched again so they follow a language just loaded into the shared content.
	 */
	private void getLangId() {
		String locale=settings.getString("localeString", "en");
		for(int i=0;i<langId.length;i++){
			if (langId[i].equalsIgnoreCase(locale)) {
				langPos=i;
				textLang=langNames[langPos];
				break;
			}
		}
		textSoundEffects=MainGamePanel.content.getText("sound_effects");
		textGameMusic=MainGamePanel.content.getText("game_music");
		textResetScore=MainGamePanel.content.getText("reset_score");
		textResetDistance=MainGamePanel.content.getText("reset_distance");
	}
	
	/**
	 * Reads the resource's pixel size with a bounds-only decode, then decodes it fully and scales
	 * it to that size times factor, rounded. A 200 by 100 image at factor 0.5 becomes 100 by 50.
	 */
	private Bitmap returnScaledBitmap(int resource,float factor) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resource,options);
		Bitmap toReturn=BitmapFactory.decodeResource(context.getResources(), resource);
		toReturn = Bitmap.createScaledBitmap(toReturn,	Math.round(options.outWidth * factor),Math.round(options.outHeight* factor),true);
		return toReturn;
	}
	
	/**
	 * Resets every touch and animation state and rebuilds each pack preview from its drawable
	 * list, so calling it again restarts the screen's fade-in.
	 */
	public void setDefaultValues() {
		resettingDist=false;
		resettingScore=false;
		isBackBtnTouched=false;
		isResetScoreTouched=false;
		isResetDistTouched=false;
		isSoundEffectTouched=false;
		isGameMusicTouched=false;
		counter=0;
		colorAlpha=0;
		baseW=0;baseH=0;scoreLineStartX=0;scoreLineStopX=0;distLineStartX=0;distLineStopX=0;
		colorAlphaApp="00";
		// Label alpha starts at zero, fully transparent.
		colorValueApp=Integer.parseInt(colorAlphaApp,16);
		if (bitmapArray!=null) {
			bitmapArray.clear();
		}else {
			bitmapArray=new ArrayList<MyBitmap>(textSpritePack.length);
		}
		// Packs go four to a row, starting at width/2 + width/16 and one tenth of the width apart,
		// with rows every second tenth of the height. At width 1000 the first four lefts are 562,
		// 662, 762 and 862, and the fifth pack starts a new row at top 3*height/10.
		spriteCounter=new int[textSpritePack.length];
		int counterW=0;
		int counterH=1;
		for(int a=0;a<textSpritePack.length;a++) {
			// Each pack id names a string-array resource whose items are drawable names, resolved
			// by name at run time.
			int id=context.getResources().getIdentifier(textSpritePackId[a], "array", context.getPackageName());
			String[] mySprites=context.getResources().getStringArray(id);
			MyBitmap bitmap=new MyBitmap(context, mySprites.length);
			bitmap.setPackName(textSpritePackId[a]);
			bitmap.setLeft(this.width/2+this.width/10*(counterW)+this.width/16);
			bitmap.setTop(this.height/10*(counterH));
			for(int b=0;b<mySprites.length;b++) {
				int bmpId=context.getResources().getIdentifier(mySprites[b], "drawable", context.getPackageName());
				Bitmap toAdd=returnScaledBitmap(bmpId, getScaleFactor(context));
				bitmap.addBitmap(toAdd);
				// Only the very first frame sets the base size, so all packs share it for framing
				// and hit tests.
				if (baseW==0) {
					baseW=toAdd.getWidth();
					baseH=toAdd.getHeight();
				}
			}
			spriteCounter[a]=0;
			bitmapArray.add(bitmap);
			counterW++;
			if (counterW>3) {
				counterW=0;
				counterH+=2;
			}
		}
		// A fresh Paint is made before measuring, so calculateRect starts from default paint
		// settings.
		paint=new Paint();
		calculateRect();
	}
	
	/**
	 * Measures each label at the button text size into its Rect. render and the hit tests read
	 * these widths and heights, so this must run again whenever the label text changes.
	 */
	private void calculateRect() {
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(tfNormal);
		paint.setTextSize(getBtnTextMetrics());
		paint.getTextBounds(textResetDistance, 0, textResetDistance.length(), rectResetDist);
		paint.getTextBounds(textResetScore, 0, textResetScore.length(), rectResetScore);
		paint.getTextBounds(textLang, 0, textLang.length(), rectLang);
		paint.getTextBounds(textSoundEffects, 0, textSoundEffects.length(), rectSound);
		paint.getTextBounds(textGameMusic,0,textGameMusic.length(),rectGameMusic);
	}
	
	/**
	 * Draws one frame and advances every fade and animation, so the animation speed depends on how
	 * often it is called. Nothing is drawn once any checked bitmap has been recycled.
	 */
	public void render(Canvas canvas) {
		if (!areBitmapsUsable()) {
			return;
		}
		// Raises the label alpha by 3 until it passes 252, ending at exactly 255 (0, 3, ... 252,
		// 255), and keeps it as two hex digits, so 3 becomes "03".
		if (colorValueApp<=0xfc) {
			colorValueApp+=3;
			colorAlphaApp=Integer.toHexString(colorValueApp);
			if (colorAlphaApp.length()==1) {
				colorAlphaApp="0"+colorAlphaApp;
			}
		}
		paint.setAlpha(colorAlpha);
		if (colorAlpha<255) {
			colorAlpha+=5;
		}
		paint.setColor(COLOR_BACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(tfNormal);
		canvas.drawPaint(paint);
		stars.render(canvas,false);
		// While pressed, the back icon is drawn at alpha 150; otherwise it uses the current fade
		// value.
		paint.setAlpha(isBackBtnTouched ? 150 : colorValueApp);
		canvas.drawBitmap(back, 15, this.height-15-back.getHeight(), paint);
		paint.setTextSize(getBtnTextMetrics());
		paint.setColor(Color.parseColor("#"+colorAlphaApp+(!isResetScoreTouched ? COLOR_BTN : COLOR_BTN_SELECTED)));
		// Labels end at the centre line: x is width/2 minus the text width, and the baseline sits
		// one text height below height/7 times the row number.
		canvas.drawText(textResetScore, this.width/2-rectResetScore.width(), this.height/7*1+rectResetScore.height(), paint);
		// The strike line first grows right by 15 px per frame until its end reaches width/2; then
		// its start catches up and the flag drops. At width 1000 with a 200 px label it begins at
		// 300 and 301, takes 14 frames for the end to reach 511, then 15 frames for the start to
		// reach 525.
		if (resettingScore) {
			if (scoreLineStopX<this.width/2) {
				scoreLineStopX+=15;
			}else if (scoreLineStartX<scoreLineStopX) {
				scoreLineStartX+=15;
			}
			if (scoreLineStartX>=scoreLineStopX) {
				resettingScore=false;
			}else {
				paint.setStrokeWidth(LINE_STRIKE_W);
				canvas.drawLine(scoreLineStartX, this.height/7+rectResetScore.height()/2, scoreLineStopX, this.height/7+rectResetScore.height()/2, paint);
			}
		}
		paint.setColor(Color.parseColor("#"+colorAlphaApp+(!isResetDistTouched ? COLOR_BTN : COLOR_BTN_SELECTED)));
		canvas.drawText(textResetDistance,this.width/2-rectResetDist.width(),this.height/7*2 + rectResetScore.height(), paint);
		// Same two-phase strike animation as for the score label, on the second row.
		if (resettingDist) {
			if (distLineStopX<this.width/2) {
				 distLineStopX+=15;
			 }else if (distLineStartX<distLineStopX) {
				distLineStartX+=15;
			 }
			if (distLineStartX>=distLineStopX) {
				 resettingDist=false;
			 }else {
				 paint.setStrokeWidth(LINE_STRIKE_W);
				 canvas.drawLine(distLineStartX, this.height/7*2+rectResetScore.height()/2, distLineStopX, this.height/7*2+rectResetScore.height()/2, paint);
			 }
		}
		paint.setColor(Color.parseColor("#"+colorAlphaApp+(!isLangTouched ? COLOR_BTN : COLOR_BTN_SELECTED)));
		canvas.drawText(textLang, this.width/2-rectLang.width(), this.height/7*3+rectResetScore.height(), paint);
		paint.setColor(Color.parseColor("#"+colorAlphaApp+(!isSoundEffectTouched ? COLOR_BTN : COLOR_BTN_SELECTED)));
		canvas.drawText(textSoundEffects, this.width/2-btnCheckUnselected.getWidth()-CHECK_SPACE-rectSound.width(),this.height/7*4+rectResetScore.height() , paint);
		// The checkbox's right edge sits on the centre line, centred vertically on the text
		// height, with the label CHECK_SPACE to its left.
		canvas.drawBitmap(!soundEffectEnabled ? btnCheckUnselected : btnCheckSelected, this.width/2-btnCheckUnselected.getWidth(), this.height/7*4-(btnCheckUnselected.getHeight()-rectResetScore.height())/2, paint);
		paint.setColor(Color.parseColor("#"+colorAlphaApp+(!isGameMusicTouched ? COLOR_BTN : COLOR_BTN_SELECTED)));
		canvas.drawText(textGameMusic, this.width/2-btnCheckUnselected.getWidth()-CHECK_SPACE-rectGameMusic.width(),this.height/7*5+rectResetScore.height() , paint);
		canvas.drawBitmap(!gameMusicEnabled ? btnCheckUnselected : btnCheckSelected, this.width/2-btnCheckUnselected.getWidth(), this.height/7*5-(btnCheckUnselected.getHeight()-rectResetScore.height())/2, paint);
		// Outlines the selected pack with a frame BITMAP_CORNER_SPACE px outside the base size,
		// then draws the pack's current frame. For each pack, getCounter is passed true on every
		// third frame and false otherwise.
		for(int i=0;i<bitmapArray.size();i++) {
			MyBitmap toDraw=bitmapArray.get(i);
			if (toDraw.getPackName().equals(spritePackSelected)) {
				paint.setColor(Color.parseColor("#"+colorAlphaApp+COLOR_CORNER));
				paint.setStrokeWidth(RECT_STROKE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAlpha(colorAlpha);
				canvas.drawRect(toDraw.getLeft()-BITMAP_CORNER_SPACE, toDraw.getTop()-BITMAP_CORNER_SPACE, toDraw.getLeft()+baseW+BITMAP_CORNER_SPACE, toDraw.getTop()+baseH+BITMAP_CORNER_SPACE, paint);
			}
			spriteCounter[i]++;
			if(spriteCounter[i]>2) {
				spriteCounter[i]=0;
				canvas.drawBitmap(toDraw.getPackArray().get(toDraw.getCounter(true)), toDraw.getLeft(), toDraw.getTop(), paint);
			}else {
				canvas.drawBitmap(toDraw.getPackArray().get(toDraw.getCounter(false)), toDraw.getLeft(), toDraw.getTop(), paint);
			}
		}

	}
	
	/**
	 * Tests the touch against every pack's padded box, using strict bounds. The first hit becomes
	 * the selected pack, and its name and list index are saved at once. When no box contains the
	 * point it returns false and changes nothing.
	 */
	public boolean isCollidingTxt_Sprite(float x,float y) {
		boolean toReturn=false;
		for(int i=0;i<bitmapArray.size();i++) {
			MyBitmap toCheck=bitmapArray.get(i);
			if ((x>toCheck.getLeft()- BITMAP_CORNER_SPACE) && (x<toCheck.getLeft()+baseW+ BITMAP_CORNER_SPACE) && (y>toCheck.getTop()- BITMAP_CORNER_SPACE) && (y<toCheck.getTop()+baseH+ BITMAP_CORNER_SPACE)) {
				spritePackSelected=toCheck.getPackName();
				SharedPreferences settings=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=settings.edit();
				editor.putString("spritePackString",spritePackSelected );
				editor.putInt("spritePackIdInt",i);
				editor.commit();
				toReturn=true;
				break;
			}
		}
		return toReturn;
	}
	
	/**
	 * The hit box is the bottom-left corner: x from 0 to the icon width plus 50, and y from the
	 * icon height plus 40 above the bottom edge down to the edge.
	 */
	public boolean isCollidingTxt_Back(float x,float y) {
		boolean toReturn=false;
		if ((x>0) && (x<back.getWidth()+BTN_SPACE_W+2*BTN_BACK_STROKE) && (y>this.height-back.getHeight()-2*BTN_SPACE_H) && (y<this.height)) {
			toReturn=true;
		}
		return toReturn;
	}
	
	/**
	 * Row one's hit box is the label's measured extent padded by BTN_SPACE_H on each side. Every
	 * row uses the reset-score text height for its vertical extent.
	 */
	public boolean isCollidingTxt_ResetScore(float x,float y) {
		if ((x>this.width/2-rectResetScore.width()-BTN_SPACE_H) && (x<this.width/2+BTN_SPACE_H) && (y>this.height/7*1-BTN_SPACE_H) && (y<this.height/7*1+rectResetScore.height()+BTN_SPACE_H)) {
			return true;
		}else
			return false;
	}
	
	public boolean isCollidingTxt_ResetDist(float x,float y) {
		if ((x>this.width/2-rectResetDist.width()-BTN_SPACE_H) && (x<this.width/2+BTN_SPACE_H) && (y>this.height/7*2-BTN_SPACE_H) && (y<this.height/7*2+rectResetScore.height()+BTN_SPACE_H)) {
			return true;
		}else
			return false;
	}
	
	public boolean isCollidingTxt_Lang(float x,float y) {
		if ((x>this.width/2-rectLang.width()-BTN_SPACE_H) && (x<this.width/2+BTN_SPACE_H) && (y>this.height/7*3-BTN_SPACE_H) && (y<this.height/7*3+rectResetScore.height()+BTN_SPACE_H)) {
			return true;
		}else
			return false;
	}
	
	/**
	 * The left edge also takes in the checkbox and both CHECK_SPACE gaps, so a touch on either the
	 * label or the box counts.
	 */
	public boolean isCollidingTxt_SoundEffects(float x,float y) {
		if ((x>this.width/2-btnCheckUnselected.getWidth()-CHECK_SPACE-rectSound.width()-CHECK_SPACE) && (x<this.width/2+BTN_SPACE_H) && (y>this.height/7*4-BTN_SPACE_H) && (y<this.height/7*4+rectResetScore.height()+BTN_SPACE_H)) {
			return true;
		}else
			return false;
	}
	
	public boolean isCollidingTxt_GameMusic(float x,float y) {
		if ((x>this.width/2-btnCheckUnselected.getWidth()-CHECK_SPACE-rectGameMusic.width()-CHECK_SPACE) && (x<this.width/2+BTN_SPACE_H) && (y>this.height/7*5-BTN_SPACE_H) && (y<this.height/7*5+rectResetScore.height()+BTN_SPACE_H)) {
			return true;
		}else
			return false;
	}
	
	/**
	 * Label text size is a sixteenth of the screen height, so 50 px at height 800.
	 */
	public float getBtnTextMetrics() {
		return (float)this.height/16;
	}
	
	/**
	 * A tenth of the screen height, so 80 px at height 800.
	 */
	public float getBackBtnMetrics() {
		return (float)this.height/10;
	}
	
	// Returns true only while none of the screen's bitmaps has been recycled.
	private boolean areBitmapsUsable() {
		boolean toReturn=false;
		for (MyBitmap bitmap : bitmapArray) {
			for (Bitmap frame : bitmap.getPackArray()) {
				if (frame.isRecycled()) {
					return toReturn;
				}
			}
		}
		if (btnCheckUnselected.isRecycled() || btnCheckSelected.isRecycled())
			return toReturn;
		return true;
	}
	
	/**
	 * Field initializers run before the constructor body, so these false defaults do not overwrite
	 * the values getPrefs loads.
	 */
	public boolean soundEffectEnabled=false;
	public boolean gameMusicEnabled=false;
	public boolean resetScoreEnabled=false;
	public boolean resetDistEnabled=false;
	
	public boolean isSoundEffectEnabled() {
		return soundEffectEnabled;
	}
	
	/**
	 * Flips the flag, writes it synchronously with commit and returns the new value.
	 */
	public boolean changeSoundEffectEnabled() {
		soundEffectEnabled=!soundEffectEnabled;
		SharedPreferences settings=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean("soundEffectsBool", soundEffectEnabled);
		editor.commit();
		return soundEffectEnabled;
	}
	
	/**
	 * Same as the sound-effects toggle, stored under gameMusicBool.
	 */
	public boolean changeGameMusicEnabled() {
		gameMusicEnabled=!gameMusicEnabled;
		SharedPreferences settings=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean("gameMusicBool", gameMusicEnabled);
		editor.commit();
		return gameMusicEnabled;
	}

	public boolean isGameMusicEnabled() {
		return gameMusicEnabled;
	}

	/**
	 * Changes only the in-memory flag; unlike changeGameMusicEnabled, nothing is written to
	 * preferences.
	 */
	public void setGameMusicEnabled(boolean gameMusicEnabled) {
		this.gameMusicEnabled = gameMusicEnabled;
	}

	public boolean isResetScoreEnabled() {
		return resetScoreEnabled;
	}

	public void setResetScoreEnabled(boolean resetScoreEnabled) {
		this.resetScoreEnabled = resetScoreEnabled;
	}

	public boolean isResetDistEnabled() {
		return resetDistEnabled;
	}

	public void setResetDistEnabled(boolean resetDistEnabled) {
		this.resetDistEnabled = resetDistEnabled;
	}
	
	/**
	 * Scales against a 950 px reference width, so width 1900 gives 2.0; the context argument is
	 * not read.
	 */
	public float getScaleFactorCheck(Context context){
		int originalWidth = 950;
		return this.width/(float)originalWidth;
	}
	
	/**
	 * Once this has run, render draws nothing, because areBitmapsUsable finds the recycled frames.
	 */
	public void recycleBitmap() {
		for (MyBitmap bitmap : bitmapArray) {
			bitmap.recycleBmp();
		}
		btnCheckUnselected.recycle();
		btnCheckSelected.recycle();
	}
	
	/**
	 * Does nothing while a strike animation is still running. Otherwise it zeroes the stored best
	 * distance under bestDistanceInt and starts the line one pixel wide at the label's left edge.
	 */
	public void resetDistance() {
		if (!resettingDist) {
			distLineStartX=this.width/2-rectResetDist.width();
			distLineStopX=this.width/2-rectResetDist.width()+1;
			SharedPreferences settings=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			editor.putLong("bestDistanceInt", 0);
			editor.commit();
			resettingDist=true;
		}
	}
	
	/**
	 * Same as resetDistance, for the best score stored under bestScoreInt.
	 */
	public void resetScore() {
		if (!resettingScore) {
			scoreLineStartX=this.width/2-rectResetScore.width();
			scoreLineStopX=this.width/2-rectResetScore.width()+1;
			SharedPreferences settings=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			editor.putLong("bestScoreInt", 0);
			editor.commit();
			resettingScore=true;
		}
	}
	
	/**
	 * Steps to the next language, wrapping to the first after the last, and stores its id. The
	 * shared content reloads before getLangId fetches the labels, and calculateRect then
	 * re-measures them, so later layout and hit tests match the new text.
	 */
	public void changeLang() {
		langPos++;
		if (langPos>=langId.length) {
			langPos=0;
		}
		SharedPreferences.Editor editor=settings.edit();
		editor.putString("localeString", langId[langPos]);
		editor.commit();
		MainGamePanel.content.loadText();
		getLangId();
		calculateRect();
	}
	
	/**
	 * Scales against a 1600 px reference height, so height 800 gives 0.5; used to size the back
	 * icon.
	 */
	public float getScaleFactorIcon(Context context){
		int originalHeight = 1600;
		return this.height/(float)originalHeight;
	}

}
