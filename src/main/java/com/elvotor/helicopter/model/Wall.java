/*
 * Builds the scrolling cave walls as a list of 30 px wide top blocks. At draw time each block is
 * paired with a bottom block sized from the same rectangle. While the state is RUNNING, each
 * render shifts every block left by MOVE_BLOCK_SIZE. A block that leaves the screen is replaced at
 * the right end by a new block whose depth moves down while isTouching is true and up otherwise,
 * by a random step. getWalls returns the live list, so callers see the rectangles as they are
 * moved.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

public class Wall extends Sprite {

	private Paint wallPaint;
	
	/**
	 * A quarter of the screen height; it also sets the initial block depth (half of this) and the
	 * size of each depth step.
	 */
	public int wallMaxHeight;
	private int wallMinHeight;
	private ArrayList<Rect> walls;
	private Random rand;
	
	private int wallWidth;
	private int wallTop, wallLeft, wallBottom, wallRight;
	private int wallMaxChange;
	
	private final static int WALLS_WIDTH = 30;
	private final static int COLOR_WALL = 0xFF403B37;
	
	private Context context;

	public Wall(Context context) {
		super(context);
		this.context = context;
		rand = new Random(); 
		// set initial values
		setDefaultValues();
	}
	
	public void setDefaultValues(){
		if(walls == null){
			// The argument is only the initial capacity; the list grows as blocks are added.
			walls = new ArrayList<Rect>(getWallMaxHeight()+2);
		}else{
			walls.clear();
		}
		wallTop = 0;
		wallLeft = 0;
		wallBottom = 0;
		wallRight = 0;
		wallMaxHeight = getWallMaxHeight();
		wallMinHeight = getWallMinHeight();
		wallWidth = calculateWallWidth();
		wallRight = calculateMaxWallBlocks();
		// Largest depth step per new block, e.g. height 1080 → max 270 → step limit 45.
		wallMaxChange = wallMaxHeight / 6;
		// Enough blocks to span the width plus two, e.g. 1080 / 30 + 2 = 38, each hanging half of
		// wallMaxHeight down from the top.
		for(int i=0;i<calculateMaxWallBlocks();i++){
			wallLeft = wallWidth * i;
			wallRight = wallLeft+wallWidth;
			walls.add(new Rect(wallLeft, wallTop, wallRight, wallMaxHeight/2));
		}
		wallPaint = new Paint();
	}

	public void render(Canvas canvas, boolean isTouching){
		if(state == State.RUNNING){
			moveWalls(isTouching);
		}
		wallPaint.setColor(COLOR_WALL);
		try{
		for(Rect wall : walls){
			canvas.drawRect(wall, wallPaint);
			// bottom wall, its height follows the top block's bottom
			canvas.drawRect(wall.left, height-wallMaxHeight+wall.bottom, wall.right, height, wallPaint);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void moveWalls(boolean isTouching) {
		wallTop = 0;
		wallLeft = 0;
		wallBottom = 0;
		wallRight = 0;
		for(int i=0;i<walls.size();i++){
			Rect rectTop = walls.get(i);
			rectTop.set(rectTop.left - MOVE_BLOCK_SIZE, rectTop.top, rectTop.right - MOVE_BLOCK_SIZE, rectTop.bottom);
			// A block fully past the left edge is replaced. The new block goes one width after the
			// current last block, the head of the list is removed, and i-- keeps the loop on the
			// block that slid into this index.
			if(rectTop.right < 0){
				Rect lastWall = walls.get(walls.size()-1);
				wallLeft = lastWall.left + wallWidth;
				wallRight = lastWall.right + wallWidth;
				if(isTouching){
					// The step falls in [step/2, step), e.g. limit 45 → nextInt(23) + 22 → 22..44.
					// Touching pushes the opening down, and a result past half the screen is
					// mirrored back up by twice the step.
					int randNum = rand.nextInt(wallMaxChange-wallMaxChange/2)+wallMaxChange/2;
					wallBottom = lastWall.bottom+randNum;
					if(wallBottom > height/2){
						wallBottom -= randNum*2;
					}
				}else{
					int randNum = rand.nextInt(wallMaxChange-wallMaxChange/2)+wallMaxChange/2;
					wallBottom = lastWall.bottom-randNum;
					// Without a touch the opening rises, and a depth below 0 is mirrored back down
					// by twice the step.
					if(wallBottom < 0){
						wallBottom += randNum*2;
					}
				}
				walls.add(new Rect(wallLeft, wallTop, wallRight, wallBottom));
				walls.remove(0);
				i--;
			}
		}
	}
	
	/**
	 * Returns the list itself, so any change a caller makes alters what is drawn and scrolled.
	 */
	public ArrayList<Rect> getWalls(){
		return walls;
	}
	
	public int calculateMaxWallBlocks(){
		return ( (Math.round(width / WALLS_WIDTH)) + 2 );
	}
	
	public int calculateWallWidth(){
		return WALLS_WIDTH;
	}
	
	public int getWallMaxHeight(){
		return height / SCENE_PARTS;
	}
	
	public int getWallMinHeight(){
		// Integer divisions, e.g. 1080 / 30 = 36, then 36 / 10 = 3.
		return (height / 30) / 10;
	}
	
}
