/*
 * Plays the intro splash. A black background is drawn at backgroundAlpha, and once flipped is set,
 * a white layer fades in over it. The developer names and the logo appear, with a shadow under the
 * logo whose alpha follows its bounce. The scene holds, fades out, then sets finished and toggles
 * flipped back. loadPreferences runs first so that musicEnabled decides whether the intro sound
 * plays. setup measures the text and loads the bitmaps once, while reset restores only the fade
 * and hold state.
 */
package com.elvotor.helicopter.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.entity.Sprite;

public class SplashScreen extends Sprite{

    private final Context context;
        
    private boolean fadingOut;
    private boolean finished;
    
    private int alphaScale;
    private int shadowAlpha;
    private int textAlpha;
    private int backgroundAlpha;

    private int holdCounter;
    private int frameCounter;

    private float bounceRange;
    private float bouncePosition;
    private float bounceSpeed;
    
    private Paint paint;
        
    private boolean musicEnabled;
    private MediaPlayer music;

    public boolean introPlayed;

    private Bitmap logo;
    private Bitmap logoShadow;

    private final String developerFirstName;
    private final String developerSecondName;
    
    private final Typeface typeface;
    
    public Rect firstNameBounds;
    public Rect secondNameBounds;
    
    public SplashScreen(Context context) {
        super(context);
        
        this.context = context;

        loadPreferences();
        
        developerFirstName = context.getResources().getString(R.string.developer_name_1);
        developerSecondName = context.getResources().getString(R.string.developer_name_2);

        typeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.text_logo_2));

        firstNameBounds = new Rect();
        secondNameBounds = new Rect();

        setup();
        reset();
    }
    
    /**
     * Resets and releases any earlier player before creating a new one, so at most one player is
     * held at a time. The sound plays once at 40% volume.
     */
    private void playSound(int soundId) {
        if (musicEnabled) {
        	if (music != null) {
        		music.reset();
        		music.release();
        	}
            music = MediaPlayer.create(context, soundId);
            music.setLooping(false);
            music.setVolume(0.4F, 0.4F);
            music.seekTo(0);
            music.start();
        }
    }

    private void setup() {
        logo = loadScaledBitmap(R.drawable.logo, logoSize());
        logoShadow = loadShadowBitmap(R.drawable.logo_shadow, logoSize());

        // The bounce spans one seventeenth of the screen height and starts at its lower end.
        bounceRange = screenHeight / 17.0F;
        bouncePosition = bounceRange;
        bounceSpeed = 1.5F;
        // Scales the bounce position to shadow alpha. On a 1080 px screen the range is about 63.5
        // and the scale is round(4.01) = 4, so the lowest logo position gives about 254.
        alphaScale = Math.round(255.0F / bouncePosition);
        shadowAlpha = 0;

    	paint = new Paint();
    	paint.setAntiAlias(false);
    	paint.setFilterBitmap(false);
    	paint.setDither(false);
        paint.setTypeface(typeface);
        paint.setTextSize(screenHeight / 8.0F);
        paint.setStyle(Paint.Style.FILL);
        // Name bounds are measured once here, with the same text size used while drawing, so draw
        // can centre the first name under the second without measuring again.
        paint.getTextBounds(developerSecondName, 0, developerSecondName.length(), secondNameBounds);
        paint.getTextBounds(developerFirstName, 0, developerFirstName.length(), firstNameBounds);
    }
    
    private void loadPreferences() {
        boolean resetRunBool = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("resetRunBool", true);

        // The flag defaults to true, so the first run with no stored flag clears every "settings"
        // entry and then writes false. Later runs skip the clear unless that flag is removed
        // again.
        if (resetRunBool) {
            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();

            settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putBoolean("resetRunBool", false);
            editor.commit();
        }

        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Music defaults to on when no value is stored.
        musicEnabled = settings.getBoolean("gameMusicBool", true);
    }
    
    public void draw(Canvas canvas) {
        paint.setColor(0xff000000);
        paint.setAlpha(backgroundAlpha);
        canvas.drawPaint(paint);

        if (flipped) {


            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(typeface);
            paint.setTextSize(screenHeight / 8.0F);
            paint.setColor(0xffffffff);
            paint.setAlpha(textAlpha);
            // Fills the whole canvas with white at textAlpha, which forms the light backdrop that
            // fades in and out with the names.
            canvas.drawPaint(paint);

            if (!logo.isRecycled()) {
            	// frameCounter counts up while at most 30, so the animation starts after 31 frames
            	// of plain background.
            	if (frameCounter > 30) {
	                if (fadingOut) {  
	                    if (textAlpha > 0) {
	                        // Stepping by 15 takes 17 frames to go from 255 to 0. backgroundAlpha
	                        // rises by the same amount in step.
	                        textAlpha -= 15;
	                        backgroundAlpha += 15;
	                    }
	                    else if (textAlpha <= 0) {
	                        textAlpha = 0;
	                        finished = true;
	                        // Once finished, flipped is toggled, so later draws paint only the
	                        // black background.
	                        toggleFlipped();
	                    }
	                }
	                else {
	                    if (textAlpha < 255) {
	                        textAlpha += 15;
	                        backgroundAlpha -= 15;
	                    }
	                    else if (textAlpha >= 255) {
	                        textAlpha = 255;
	
	                        // After reaching full alpha, the scene holds for 120 frames before
	                        // fading out.
	                        if (holdCounter < 120) ++holdCounter;
	                        else fadingOut = true;
	                        
	                        // introPlayed stays true after the first time, so the sound plays
	                        // once, and reset does not clear it.
	                        if (!introPlayed) {
	                        	introPlayed = true;
	    	        			playSound(R.raw.intro);
	                        }
	                    }
	                }
	
	
	                // The speed reverses at either end. On the first frame the position equals the
	                // range, so the logo starts by rising. The position can overshoot 0 by up to
	                // 1.5, which the clamp below absorbs.
	                if (bouncePosition >= bounceRange || bouncePosition <= 0) bounceSpeed *= -1;
	                bouncePosition += bounceSpeed;
	
	                shadowAlpha = (int) (bouncePosition * alphaScale);
	                
	                if (shadowAlpha < 0) shadowAlpha = 0;
	                else if (shadowAlpha > 255) shadowAlpha = 255;
	
	                paint.setColor(0xff000000);
	                paint.setAlpha(textAlpha);
	                
	                canvas.drawText(developerFirstName, (screenWidth / 2) + 15
	                		+ (secondNameBounds.width() / 2) - (firstNameBounds.width() / 2), screenHeight / 2 - 15, paint);
	                canvas.drawText(developerSecondName, (screenWidth / 2) + 15, screenHeight / 2 + secondNameBounds.height() + 15, paint);
	                
	                // At position == range the logo sits centred vertically. At 0 it is raised by
	                // the full range, and the shadow is then faintest.
	                canvas.drawBitmap(logo, (screenWidth / 2) - logo.getWidth() - 15, (int) ((screenHeight / 2) -
	                        (logo.getHeight() / 2) + bouncePosition - bounceRange), paint);
	                paint.setAlpha(shadowAlpha);
	                canvas.drawBitmap(logoShadow, (screenWidth / 2) - logoShadow.getWidth() - 15, (screenHeight / 2) + (logo.getHeight() / 2) + 15, paint);
	
	                paint.setColor(0xff000000);
	                paint.setAlpha(backgroundAlpha);
            	}
            	else ++frameCounter;
            }
        }
    }

    public int logoSize() {
        // Divides before multiplying: a height of 1080 gives 108 * 5 = 540, and so does 1089.
        return screenHeight / 10 * 5;
    }

    public Bitmap loadScaledBitmap(int id, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        // The logo is forced to a square of the given size with filtering off, matching the
        // unfiltered paint.
        return Bitmap.createScaledBitmap(bmp, size, size, false);
    }

    public Bitmap loadShadowBitmap(int id, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        // The shadow keeps the logo's width but is squashed to one fifteenth of the screen height.
        return Bitmap.createScaledBitmap(bmp, size, screenHeight / 15, false);
    }

    public boolean isFinished() {
        return finished;
    }

    public void recycleLogo() {
    	// After this call, draw's isRecycled check skips the whole logo and text animation.
    	logo.recycle();
    }
    
    /**
     * Does not touch fadingOut, frameCounter, introPlayed or the bounce, so those keep their
     * values from the last run.
     */
    public void reset() {
        textAlpha = 0;
        backgroundAlpha = 255;
        holdCounter = 0;
        finished = false;
    }
}
