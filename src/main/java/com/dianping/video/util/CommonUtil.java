/*
 * Static helpers for 16-bit samples stored as byte pairs. getBytes and getShort convert between a
 * short and two bytes in the order chosen by bBigEnding, and each is the inverse of the other. The
 * mixing helpers decode with getShort, combine two samples, and re-encode or return the result.
 * Also holds a timestamp formatter and null-or-empty checks.
 */
package com.dianping.video.util;

import com.meituan.android.paladin.b;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtil {
  static {
    b.a("4768ec72895e34ee9bbb46612ec4d6d3");
  }

  public static String getDate() {
    long time = System.currentTimeMillis();
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    return dataFormat.format(time);
  }

  public static boolean notEmpty(CharSequence charSeq) {
    return !isEmpty(charSeq);
  }

  public static boolean isEmpty(CharSequence charSeq) {
    return null == charSeq || 0 == charSeq.length();
  }

  /**
   * With bBigEnding the high byte goes first: 0x1234 gives {0x12, 0x34}, otherwise {0x34, 0x12}.
   */
  public static byte[] getBytes(short s, boolean bBigEnding) {
    byte[] buf = new byte[2];
    if (bBigEnding) {
      buf[1] = (byte) (s & 0x00ff);
      buf[0] = (byte) ((s & 0xff00) >> 8);
    } else {
      buf[0] = (byte) (s & 0x00ff);
      buf[1] = (byte) ((s & 0xff00) >> 8);
    }
    return buf;
  }

  /**
   * Same split, but it writes into the first two slots of buf, so repeated calls need no new
   * array.
   */
  public static void getBytes(short s, byte[] buf, boolean bBigEnding) {
    if (bBigEnding) {
      buf[1] = (byte) (s & 0x00ff);
      buf[0] = (byte) ((s & 0xff00) >> 8);
    } else {
      buf[0] = (byte) (s & 0x00ff);
      buf[1] = (byte) ((s & 0xff00) >> 8);
    }
  }

  /**
   * buf must hold at least 2*shortSize bytes; value i fills slots 2i and 2i+1.
   */
  public static void shorts2bytes(short[] s, int shortSize, byte[] buf, boolean bBigEnding) {
    byte[] subBuf = new byte[2];
    for (int i = 0; i < shortSize; i++) {
      getBytes(s[i], subBuf, bBigEnding);
      buf[i * 2] = subBuf[0];
      buf[i * 2 + 1] = subBuf[1];
    }
  }

  public static byte[] averageShortByteArray(byte b1, byte b2, byte b3, byte b4, boolean bBigEnding) {
    short s1 = getShort(b1, b2, bBigEnding);
    short s2 = getShort(b3, b4, bBigEnding);
    // Halving before adding keeps the sum inside the short range, but truncation can lose one: 3
    // and 3 give 1+1=2.
    short s = (short) (s1 / 2 + s2 / 2);
    return CommonUtil.getBytes(s, bBigEnding);
  }

  public static short weightShort(byte b1, byte b2, byte b3, byte b4, float w1, float w2, boolean bBigEnding) {
    short s1 = getShort(b1, b2, bBigEnding);
    short s2 = getShort(b3, b4, bBigEnding);

    // s1*(w1-1)+s1 equals s1*w1, so this clamps when the weighted first sample alone leaves the
    // short range: s1=20000, w1=2 gives 40000-32767>0, so MAX_VALUE.
    if (w1 > 1) {
      if (s1 > 0) {
        if ((s1 * (w1 - 1) - Short.MAX_VALUE + s1) > 0) {
          return Short.MAX_VALUE;
        }
      }
      if (s1 < 0) {
        if ((s1 * (w1 - 1) - Short.MIN_VALUE + s1) < 0) {
          return Short.MIN_VALUE;
        }
      }
    }
    if (w2 > 1) {
      if (s2 > 0) {
        if ((s2 * (w2 - 1) - Short.MAX_VALUE + s2) > 0) {
          return Short.MAX_VALUE;
        }
      }
      if (s2 < 0) {
        if ((s2 * (w2 - 1) - Short.MIN_VALUE + s2) < 0) {
          return Short.MIN_VALUE;
        }
      }
    }

    // Same-sign samples can overflow together: s1=s2=20000 with both weights 1 sum to 40000 and
    // clamp to MAX_VALUE.
    if (s1 > 0 && s2 > 0) {
      if (Short.MAX_VALUE - s1 * w1 - s2 * w2 < 0) {
        return Short.MAX_VALUE;
      }
    }
    if (s1 < 0 && s2 < 0) {
      if (Short.MIN_VALUE - s1 * w1 - s2 * w2 > 0) {
        return Short.MIN_VALUE;
      }
    }

    short s = (short) (s1 * w1 + s2 * w2);
    return s;
  }

  /**
   * The scale is clamped to [0,1], so samples can only be attenuated, in place.
   */
  public static void scaleShorts(short[] shortArr, float scale) {
    if (scale > 1) {
      scale = 1;
    }
    if (scale < 0) {
      scale = 0;
    }
    for (int i = 0; i < shortArr.length; i++) {
      short sh = (short) ((shortArr[i]) * scale);
      shortArr[i] = sh;
    }
  }

  public static short getShort(byte b1, byte b2, boolean bBigEnding) {
    short s = (short) 0;
    if (bBigEnding) {
      // Masking with 0xff stops a negative byte from sign-extending: big-endian b1=0x12,
      // b2=(byte)0xF0 gives 0x12F0.
      s |= (b1 & 0xff);
      s <<= 8;

      s |= (b2 & 0xff);
    } else {
      s |= (b2 & 0xff);
      s <<= 8;

      s |= (b1 & 0xff);
    }

    return s;
  }
}
