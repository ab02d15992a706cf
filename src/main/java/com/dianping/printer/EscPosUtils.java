/*
 * Builds the byte commands sent to a receipt printer through PrintOutputStream: fixed command
 * sequences, aligned text in normal or doubled size encoded as GB2312, line feeds, and raster
 * images. For an image, printBitmap shrinks a wide bitmap, then bitmapToEscBytes turns each pixel
 * row into a string of '0' and '1' characters. binaryRowsToHex packs every eight such characters
 * into two hex digits. rowsToBytes then decodes each hex row with hexStringToBytes and joins the
 * results behind a header row with concatBytes. The helpers keep no state beyond constant lookup
 * tables.
 */
package com.dianping.printer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EscPosUtils {

    static {
        com.meituan.android.paladin.b.a("9e664386d78b4727dc149bffb0066c6b");
    }

    /**
     * Fixed command sequences that the helpers below write unchanged; the ALIGN_* value is picked
     * from the align code and the TEXT_* value from the text size.
     */
    public static final byte[] INIT_PRINTER = new byte[]{0x1b, 0x40};
    public static final byte[] STATUS_QUERY = new byte[]{0x10, 0x14, 0x08, 0x08};
    public static final byte[] LINE_FEED = new byte[]{0x0a};
    public static final byte[] ALIGN_LEFT = new byte[]{0x1b, 0x61, 0};
    public static final byte[] ALIGN_CENTER = new byte[]{0x1b, 0x61, 1};
    public static final byte[] ALIGN_RIGHT = new byte[]{0x1b, 0x61, 2};
    public static final byte[] CUT_PAPER = new byte[]{0x1d, 0x56, 0x66, 0x00};
    public static final byte[] TEXT_NORMAL = new byte[]{0x1D, 0x21, 0};
    public static final byte[] TEXT_DOUBLE = new byte[]{0x1D, 0x21, 0x11};
    /**
     * Index i of NIBBLE_STRINGS holds the four-character binary form of i and HEX_DIGITS holds the
     * matching digit, so binary halves map to hex digits, and hexCharToNibble maps digits back to
     * values through indexOf.
     */
    private static String HEX_DIGITS = "0123456789ABCDEF";
    private static String[] NIBBLE_STRINGS =
            new String[]{"0000", "0001", "0010", "0011"
                    , "0100", "0101", "0110", "0111"
                    , "1000", "1001", "1010", "1011"
                    , "1100", "1101", "1110", "1111"};


    /**
     * Writes nothing when the bitmap is null or conversion returns null; align follows
     * bitmapToEscBytes, where 1 centres, 2 right-aligns and any other value leaves the image at
     * the left edge.
     */
    public static void printBitmap(PrintOutputStream out, Bitmap bitmap, int align) throws IOException {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int maxBitmapWidth = 280;
            // Scales both axes by the same factor so the aspect ratio holds, e.g. 560x200 with
            // scale 0.5 becomes about 280x100.
            if (maxBitmapWidth < bitmapWidth) { // >280，缩小
                Matrix matrix = new Matrix();
                float scale = ((float) maxBitmapWidth) / bitmapWidth;
                matrix.setScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            }

            if (bitmap != null) {
                byte[] bt = bitmapToEscBytes(bitmap, align);
                // 图片过大时转换失败，不写入
                if (bt != null) {
                    out.write(bt);
                }
            }
        }
    }

    /**
     * 将bitmap转换成esc指令的字节码
     */
    public static byte[] bitmapToEscBytes(Bitmap bmp, int align) {
        // Requires a non-null bitmap; returns the header row followed by one packed row per pixel
        // row, or null when a row needs more than 255 bytes or the height exceeds 65535.
        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();
        List<String> list = new ArrayList<String>(); //binaryString list

        // Alignment is done by padding white pixels on the left of a 380-pixel line: for a
        // 280-pixel image, centre gives (380-280)/2 = 50 and right gives 100, and images 380 or
        // wider get no padding.
        int maxLen = 380;
        int leftBlack = 0;
        if (align == 1) { //居中
            leftBlack = maxLen > bmpW ? (maxLen - bmpW) / 2 : 0;

        } else if (align == 2) { //居右
            leftBlack = maxLen > bmpW ? (maxLen - bmpW) : 0;
        }

        int bmpW2 = leftBlack + bmpW;

        // Each packed byte covers eight pixels; in the centred example 330 pixels give 41 full
        // bytes and 2 leftover pixels, so remString is six '0' characters and every row is padded
        // to 336.
        int zippedW = bmpW2 / 8;
        int remW = bmpW2 % 8;
        String remString = "";
        if (remW > 0) {
            for (int j = 0; j < 8 - remW; j++) {
                remString += "0";
            }
        }

        for (int i = 0; i < bmpH; i++) {
            StringBuffer line = new StringBuffer();

            for (int j = 0; j < bmpW2; j++) {
                int k = 0xFFFFFF; // 左侧留白按白色处理
                if (j >= leftBlack) {
                    k = bmp.getPixel(j - leftBlack, i);
                    if ((k >>> 24) == 0) {
                        k = 0xFFFFFF; // fully transparent pixels count as white
                    }
                }

                // The alpha byte plays no further part, so only the RGB channels decide whether a
                // pixel prints.
                int iR = (k >> 16) & 0xff;
                int iG = (k >> 8) & 0xff;
                int iB = (k >> 0) & 0xff;

                // A pixel stays blank only when all three channels exceed 160, so 0xA0A0A0 (160
                // each) or pure red 0xFF0000 still prints as dark.
                if ((iR > 160) && (iG > 160) && (iB > 160)) { // 浅色像素 不打印
                    line.append("0");
                } else {
                    line.append("1"); // 深色像素 打印
                }
            }

            if (remW > 0) {
                line.append(remString); //补足8位
            }
            list.add(line.toString());
        }

        // Every row length is now a multiple of eight, which binaryRowsToHex needs for its
        // substring steps.
        List<String> listHex = binaryRowsToHex(list);


        List<String> listSend = new ArrayList<String>();
        //指令拼接
        int nL = zippedW;
        // nL counts bytes per row including the padded last byte; 336 characters give nL = 42,
        // written as "2a" followed by "00".
        if (remW != 0) { //有余数要加一列
            nL++;
        }
        // The header is this fixed prefix, then the bytes per row and the height. Each is written
        // as a low byte followed by a high byte.
        String cmd = "1D763000";
        String nLHex = Integer.toHexString(nL);

        // The header writes the width's high byte as a fixed "00", so any width needing more than
        // two hex digits is rejected.
        if (nLHex.length() > 2) {
            Log.e("decodeBitmap error", "宽度超出 width is too large");
            return null;
        } else if (nLHex.length() == 1) {
            nLHex = "0" + nLHex;
        }
        cmd += nLHex;
        cmd += "00"; //补足4位

        // Height is padded to four hex digits and emitted low byte first: 100 rows give "0064",
        // appended as "64" then "00".
        String nHHex = Integer.toHexString(bmpH);

        if (nHHex.length() > 4) {
            Log.e("decodeBitmap error", "高度超出 height is too large");
            return null;
        }
        while (nHHex.length() < 4) {
            nHHex = "0" + nHHex;
        }
        cmd += nHHex.substring(2, 4);
        cmd += nHHex.substring(0, 2); // xL xH yL yH
        listSend.add(cmd);
        listSend.addAll(listHex);
        return EscPosUtils.rowsToBytes(listSend);
    }

    /**
     * Expects at least eight '0'/'1' characters; each four-character half is matched against
     * NIBBLE_STRINGS and its index picks the digit, e.g. "10100011" gives "A3", while a half that
     * matches no entry adds no digit.
     */
    public static String binaryNibbleToHex(String binaryString) {
        String a = binaryString.substring(0, 4);
        String b = binaryString.substring(4, 8);
        String hex = "";
        for (int i = 0; i < NIBBLE_STRINGS.length; i++) {
            if (a.equals(NIBBLE_STRINGS[i])) {
                hex += HEX_DIGITS.substring(i, i + 1);
            }
        }

        for (int i = 0; i < NIBBLE_STRINGS.length; i++) {
            if (b.equals(NIBBLE_STRINGS[i])) {
                hex += HEX_DIGITS.substring(i, i + 1);
            }
        }
        return hex;
    }

    /**
     * Gives 0-15 for an uppercase hex digit; indexOf yields -1 for any other character.
     */
    private static byte hexCharToNibble(char ch) {
        return (byte) HEX_DIGITS.indexOf(ch);
    }

    /**
     * Decodes two characters per byte, high digit first, e.g. "1D76" gives 0x1D then 0x76; null or
     * empty input returns null, and with an odd length the integer division drops the last
     * character.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Integer.toHexString produces lowercase digits while HEX_DIGITS holds only uppercase, so
        // lookups would fail without this.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToNibble(hexChars[pos]) << 4 | hexCharToNibble(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Each row's length must be a multiple of eight or the last substring runs past the end and
     * throws; rows keep their order.
     */
    public static List<String> binaryRowsToHex(List<String> rows) {
        List<String> rowsInHex = new ArrayList<String>();
        for (String r : rows) {
            StringBuffer newRow = new StringBuffer();
            for (int i = 0; i < r.length(); i += 8) {
                String binaryNibble = r.substring(i, i + 8);
                String hex = binaryNibbleToHex(binaryNibble);
                newRow.append(hex);
            }
            rowsInHex.add(newRow.toString());
        }
        return rowsInHex;
    }

    /**
     * Rows are decoded independently and joined in list order, which keeps the header row first in
     * the image command.
     */
    public static byte[] rowsToBytes(List<String> rows) {
        List<byte[]> list = new ArrayList<byte[]>();
        for (String row : rows) {
            list.add(hexStringToBytes(row));
        }
        byte[] bytes = concatBytes(list);
        return bytes;
    }

    /**
     * Sizes the result in a first pass, then copies each array at the running offset; an empty
     * list gives an empty array.
     */
    public static byte[] concatBytes(List<byte[]> bytes) {
        int length = 0;
        for (byte[] b : bytes) {
            length += b.length;
        }

        byte[] newBytes = new byte[length];
        int destPos = 0;
        for (byte[] b : bytes) {
            System.arraycopy(b, 0, newBytes, destPos, b.length);
            destPos += b.length;
        }
        return newBytes;
    }


    /**
     * Sets alignment and doubled size, then sends the text as GB2312 bytes with no line feed; an
     * unsupported charset surfaces as an IOException.
     */
    public static void printLargeText(PrintOutputStream out, String text, int align) throws IOException {
        if (align == 1) { //居中
            out.write(ALIGN_CENTER);
        } else if (align == 2) { //居右
            out.write(ALIGN_RIGHT);
        } else {
            out.write(ALIGN_LEFT);
        }
        out.write(TEXT_DOUBLE);
        out.write(text.getBytes("GB2312"));
    }

    /**
     * Same order of writes as printLargeText, with TEXT_NORMAL in place of TEXT_DOUBLE.
     */
    public static void printNormalText(PrintOutputStream out, String text, int align) throws IOException {
        if (align == 1) { //居中
            out.write(ALIGN_CENTER);
        } else if (align == 2) { //居右
            out.write(ALIGN_RIGHT);
        } else {
            out.write(ALIGN_LEFT);
        }
        out.write(TEXT_NORMAL);
        out.write(text.getBytes("GB2312"));
    }


    public static void initPrinter(PrintOutputStream out) throws IOException {
        out.write(INIT_PRINTER);
    }

    /**
     * Writes one LINE_FEED per line; zero or negative counts write nothing.
     */
    public static void feedLines(PrintOutputStream out, int lines) throws IOException {
        for (int i = 0; i < lines; i++) {
            out.write(LINE_FEED);
        }
    }

    public static void noOp(PrintOutputStream out) throws IOException {
    }

    public static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * True for 0-127, where integer division by 128 is zero.
     */
    public static boolean isAsciiChar(char ch) {
        return (ch / 128) == 0;
    }

    /**
     * Returns an empty string when amount is zero or negative.
     */
    public static String repeatChar(int amount, char charToRepeat) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < amount; ++i) {
            sb.append(charToRepeat);
        }
        return sb.toString();
    }
}
