package com.meituan.android.cashier.base.view;

/**
 * The card scanner's card number band: the recognizer writes the number's characters into mText
 * (ended by a 0 char) and their positions into mPosi; the band is the strip of the straightened
 * card picture that is cut out and handed back with the number.
 */
public class CardViewUtils {

    /** The straightened card picture's width, as the rectifier makes it. */
    private static final int CARD_WIDTH = 600;
    private static final int MAX_CHARS = 64;

    public char[] mText = new char[MAX_CHARS];
    public int[] mPosi = new int[MAX_CHARS * 4];

    private int x;
    private int y;
    private int width = CARD_WIDTH;
    private int height;

    /** The number read, as the recognizer wrote it (groups spaced); empty when nothing was read. */
    public String getCardNum() {
        int length = 0;
        while (length < mText.length && mText[length] != 0) {
            length++;
        }
        return new String(mText, 0, length).trim();
    }

    /**
     * Places the band: expectedHeight rows high, centred in a picture of pictureHeight rows, across
     * the whole card width.
     */
    public void initTopAndBottom(int pictureHeight, int expectedHeight) {
        height = Math.max(1, Math.min(expectedHeight, pictureHeight));
        y = (pictureHeight - height) / 2;
        x = 0;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
