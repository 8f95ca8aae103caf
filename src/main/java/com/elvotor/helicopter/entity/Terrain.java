/*
 * Builds and scrolls a cave-like strip of fixed-width columns. Each column is a Rect hanging from
 * y = 0 whose bottom edge forms the ceiling, and a floor block is drawn a constant distance below
 * it. reset fills the list at half the wall height. While the Sprite state is RUNNING, draw calls
 * scroll, which shifts every column left and replaces any column that leaves the screen with a new
 * one after the last, its bottom randomly jittered.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

public class Terrain extends Sprite {

    private ArrayList<Rect> segments;
    private Paint paint;
    private int top;
    private int segmentWidth;
    private int newLeft;
    private int newBottom;
    private int newRight;
    private int jitter;
    private Random random;
    public int wallHeight;
    
    public Terrain(Context context) {
        super(context);

        top = 0;
        newLeft = 0;
        newBottom = 0;
        newRight = 0;
        random = new Random();
        
        reset();
    }

    
    /**
     * interior sets the drift: true moves the new bottom down and false moves it up, each
     * reflected back when it would pass half the screen height or zero.
     */
    private void scroll(boolean interior) {
        top = 0;
    	newLeft = 0;
        newBottom = 0;
        newRight = 0;
        // scroll level
        for (int i = 0; i < segments.size(); i++) {
            Rect r = segments.get(i);
            // Each frame moves every column 10 px left while leaving its vertical extent
            // unchanged.
            r.set(r.left - 10, r.top, r.right - 10, r.bottom);
            // endless loop
            if (r.right < 0) {
                Rect end = segments.get(segments.size() - 1);
                
                newLeft = end.left + segmentWidth;
                newRight = end.right + segmentWidth;
                
                if (interior) {
                	// Offset falls in jitter/2 to jitter-1; with jitter 33, nextInt(17) + 16 gives
                	// 16..32. nextInt needs a positive bound, so jitter must be at least 1.
                	int offset = random.nextInt(jitter - jitter / 2) + jitter / 2;
                	newBottom = end.bottom + offset;
                	if (newBottom > screenHeight / 2) {
                        newBottom -= offset * 2;
                	}
                }
                else {
                	int offset = random.nextInt(jitter - jitter / 2) + jitter / 2;
                	newBottom = end.bottom - offset;
                    if (newBottom < 0) newBottom += offset * 2;
                }
                

                // All columns move together, so the leftmost one at index 0 is the one removed.
                // i-- revisits the slot that now holds the next column.
                segments.add(new Rect(newLeft, top, newRight, newBottom));
                segments.remove(0);
                i--;
                
            }
        }
    }

    public void draw(Canvas canvas, boolean flipped) {
        if (state == State.RUNNING) scroll(flipped);

        // draw level
        paint.setColor(0xff403b37);
        try {
        	for (Rect r : segments) {
            	canvas.drawRect(r, paint);
            	// draw enclosed wall
            	canvas.drawRect(r.left, (screenHeight - wallHeight) + r.bottom, r.right, screenHeight, paint);
            }	
        }
        catch(Exception exception) {
        	exception.printStackTrace();
        }
    }
    
    public int segmentCount() {
    	// Uses integer division: a 1080 px width gives 36 + 2 = 38 columns, and the extra two keep
    	// the strip past the right edge while columns are replaced.
    	return Math.round(screenWidth / 30) + 2;
    }

    public int baseSegmentWidth() {
        return 30;
    }
    
    public int maxWallHeight() {
        return screenHeight / 4;
    }
    
    public int unitSize() {
    	return ((screenHeight / 30) / 10);
    }

    public ArrayList<Rect> getSegments() {
        return segments;
    }
    
    public void reset() {
    	if (segments == null) segments = new ArrayList<Rect>(maxWallHeight() + 2);
    	else segments.clear();
        
        top = 0;
        newLeft = 0;
        newBottom = 0;
        newRight = 0;
        
    	wallHeight = maxWallHeight();
    	unitSize();
        segmentWidth = baseSegmentWidth();
        newRight = segmentCount();
        // The jitter is a sixth of the wall height, e.g. 200 / 6 = 33.
        jitter = wallHeight / 6;

    	for (int i = 0; i < segmentCount(); i++) {
            newLeft = i * segmentWidth;
            newRight = newLeft + segmentWidth;
            segments.add(new Rect(newLeft, top, newRight, wallHeight / 2));
        }

    	paint = new Paint();
    }
}
