package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvotor.helicopter.R;

import java.util.Random;

/**
 * Class represents coins and items to collect.
 */
public class Coin extends Sprite {

    /**
     * The item sheet has 7 columns and 2 rows, giving 14 items.
     */
    private static final int ITEMS_COLUMNS = 7;
    private final Random rand;
    private final Bitmap coin, items;
    private final int[] itemsValue;
    private final float coinSizeW, coinSizeH, itemSizeW, itemSizeH;
    public boolean isShowing;
    public Rect coinRect, coinRectPos;
    private boolean canDisplay, isCoin;
    private int coinTop, coinLeft;
    private int row = 0;
    private int column = 0;
    private int selectedItemPos;
    private int counter;
    private Context context;
    private Paint coinPaint;

    public Coin(Context context) {
        super(context);
        this.context = context;
        rand = new Random();
        // load and scale bitmaps
        coin = returnScaledBitmap(R.drawable.coin);
        items = returnScaledBitmap(R.drawable.items);
        // get array with values for each item from resources
        itemsValue = context.getResources().getIntArray(R.array.items_value);
        // calculate size of each coin, item sprite
        coinSizeW = coin.getWidth() / 3f;
        coinSizeH = coin.getHeight() / 3f;
        // The divisors must match the sheet grids: items are 7 by 2, and the coin sheet is 3 by 3.
        itemSizeW = items.getWidth() / (float) ITEMS_COLUMNS;
        itemSizeH = items.getHeight() / 2f;
        setDefaultValues();
    }

    /**
     * Returns scaled bitmap
     *
     * @param res resource id
     * @return Bitmap
     */
    private Bitmap returnScaledBitmap(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), res), Math.round(options.outWidth * getScaleFactor(context)), Math.round(options.outHeight * getScaleFactor(context)), true);
    }

    /**
     * Sets default values for the Coin.
     */
    public void setDefaultValues() {
        // set new random coordinates
        int min = getWallMaxHeight();
        int max = height - getWallMaxHeight();
        // Picks a top between a quarter and three quarters of the height, inclusive. With height
        // 400, min is 100, max is 300 and the result is 100..300.
        coinTop = (int) ((Math.random() * (max - min + 1)) + min);
        coinLeft = width;
        // if it will be coin or item
        isCoin = rand.nextBoolean();
        if (isCoin) {
            column = 0;
            row = 0;
            // set part of coin bitmap for drawing on canvas
            coinRect = new Rect((int) (row * coinSizeW), (int) (column * coinSizeH), (int) (row * coinSizeW + coinSizeW), (int) (column * coinSizeH + coinSizeH));
            // set position of the coin on the canvas
            coinRectPos = new Rect(coinLeft, coinTop, coinLeft + coin.getWidth(), coinTop + coin.getHeight());
        } else {
            // set random item position
            selectedItemPos = rand.nextInt(14);
            // selectedItemPos is 0..13, so row is 0 or 1 and column reduces to pos % 7. For
            // example, 9 gives row 1, column 2. The same index reads itemsValue, which needs at
            // least 14 entries.
            row = selectedItemPos / ITEMS_COLUMNS;
            column = (selectedItemPos - (row * ITEMS_COLUMNS)) % ITEMS_COLUMNS;
            // set part of item bitmap for drawing on canvas
            coinRect = new Rect((int) (row * itemSizeW), (int) (column * itemSizeH), (int) (row * itemSizeW + itemSizeW), (int) (column * itemSizeH + itemSizeH));
            // set position of the item on the canvas
            coinRectPos = new Rect(coinLeft, coinTop, coinLeft + items.getWidth(), coinTop + items.getHeight());
        }
        canDisplay = false;
        isShowing = false;
        coinPaint = new Paint();
    }

    /**
     * Renders the view on the canvas.
     *
     * @param mCanvas Canvas
     */
    public void render(Canvas mCanvas, int score) {
        // if the game is not running return
        if (state != State.RUNNING && state != State.WAITING)
            return;
        // if score exceeds 150 points, new coin can be created
        if (score > 150 && !canDisplay)
            canDisplay = true;

        if (canDisplay) {
            if (isShowing) {
                if ((coinLeft + (isCoin ? coin.getWidth() : items.getWidth())) < 0) {
                    isShowing = false;
                } else {
                    // Counts frames only while visible; this drives the coin animation.
                    counter++;
                    if (state == State.RUNNING) {
                        coinLeft -= MOVE_BLOCK_SIZE;
                    }
                    if (isCoin) {
                        coinRect.left = (int) (column * coinSizeW);
                        coinRect.top = (int) (row * coinSizeH);
                        coinRect.right = (int) (column * coinSizeW + coinSizeW);
                        coinRect.bottom = (int) (row * coinSizeH + coinSizeH);

                        // The coin frame advances every 4 visible frames and walks all 9 cells, so
                        // one full spin takes 36 frames.
                        if (counter >= 4) {
                            counter = 0;
                            row++;
                            if (row > 2) {
                                row = 0;
                                column++;
                            }
                            if (column > 2) {
                                row = 0;
                                column = 0;
                            }
                        }
                        // The destination is one cell in size. This replaces the full-sheet size
                        // set in setDefaultValues.
                        coinRectPos.right = (int) (coinLeft + coinSizeW);
                        coinRectPos.bottom = (int) (coinTop + coinSizeH);
                    } else {
                        coinRect.left = (int) (column * itemSizeW);
                        coinRect.top = (int) (row * itemSizeH);
                        coinRect.right = (int) (column * itemSizeW + itemSizeW);
                        coinRect.bottom = (int) (row * itemSizeH + itemSizeH);
                        coinRectPos.right = (int) (coinLeft + itemSizeW);
                        coinRectPos.bottom = (int) (coinTop + itemSizeH);
                    }
                    coinRectPos.left = coinLeft;
                    coinRectPos.top = coinTop;
                    mCanvas.drawBitmap((isCoin ? coin : items), coinRect, coinRectPos, coinPaint);
                }
            } else {
                // generate random number as a modulo for creating coin, item
                double randNum = Math.floor(Math.random() * 30);
                // randNum is 0..29. When it is 0 the modulo is NaN, so nothing spawns that frame.
                if (score % randNum == 0) {
                    createRandomBlock();
                }
            }
        }
    }

    /**
     * Creates a new CoinBlock
     */
    private void createRandomBlock() {
        isShowing = true;
        int min = getWallMaxHeight();
        int max = height - getWallMaxHeight();
        coinTop = (int) ((Math.random() * (max - min + 1)) + min);
        coinLeft = width;
        isCoin = rand.nextBoolean();
        if (isCoin) {
            column = 0;
            row = 0;
            coinRectPos.right = (int) (coinLeft + coinSizeW);
            coinRectPos.bottom = (int) (coinTop + coinSizeH);
        } else {
            selectedItemPos = rand.nextInt(14);
            row = selectedItemPos / ITEMS_COLUMNS;
            column = (selectedItemPos - (row * ITEMS_COLUMNS)) % ITEMS_COLUMNS;
            coinRectPos.right = (int) (coinLeft + itemSizeW);
            coinRectPos.bottom = (int) (coinTop + itemSizeH);
        }
        coinRectPos.left = coinLeft;
        coinRectPos.top = coinTop;
    }

    /**
     * Gets the maximum height for the coin
     *
     * @return The maximum possible height
     */
    public int getWallMaxHeight() {
        // A quarter of the height keeps spawned objects out of the top and bottom quarter bands.
        return height / SCENE_PARTS;
    }

    /**
     * Resets the default values and
     * Evaluates points for the collision.
     *
     * @return Points for the collision
     */
    public int wasConsumed() {
        // Clears animation and visibility so the next render can spawn again. canDisplay comes
        // back on the next frame while the score stays above 150.
        row = 0;
        column = 0;
        counter = 0;
        canDisplay = false;
        isShowing = false;
        int points = 0, min = getWallMaxHeight(), max = height - getWallMaxHeight();
        if (isCoin) {
            // 50 points for coin
            coinTop = (int) ((Math.random() * (max - min + 1)) + min);
            coinLeft = width;
            coinRect.left = (int) (row * coinSizeW);
            coinRect.top = (int) (column * coinSizeH);
            coinRect.right = (int) (row * coinSizeW + coinSizeW);
            coinRect.bottom = (int) (column * coinSizeH + coinSizeH);
            coinRectPos.left = coinLeft;
            coinRectPos.top = coinTop;
            coinRectPos.right = (int) (coinLeft + coinSizeW);
            coinRectPos.bottom = (int) (coinTop + coinSizeH);
            points = 50;
        } else {
            // The item branch leaves the position untouched. createRandomBlock assigns a new one
            // before the item shows again.
            points = itemsValue[selectedItemPos];
        }
        return points;
    }

    @Override
    public float getScaleFactor(Context mContext) {
        // Scales art to screen height: a height of 600 gives a factor of 2.0.
        return (height / 300f);
    }

    /**
     * Recycles Runtime cached bitmaps
     */
    public void recycleBitmap() {
        coin.recycle();
        items.recycle();
    }
}
