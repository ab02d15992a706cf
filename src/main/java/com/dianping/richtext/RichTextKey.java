/*
 * Holds the short JSON keys of the rich-text format, a map from most short keys to their long
 * spellings, and two tables that map digits, the dot and uppercase letters to private-use
 * characters.
 */
package com.dianping.richtext;

import com.meituan.android.paladin.b;

import java.util.HashMap;

public class RichTextKey {

    static {
        b.a("3796b5b852e832729070c04dbcbbe126");
    }

    /**
     * The key fields are public static but not final, so any code can reassign them; keyMaps is
     * built from their values at class initialisation and does not follow later changes.
     */
    public static String ALIGNMENT = "al";
    public static String VERTICALALIGENMENT = "va";
    public static String LINESPACING = "ls";

    public static String RICHTEXTLIST = "rl";

    public static String LABELCOLOR = "lc";
    public static String STARTCOLOR = "sc";
    public static String ENDCOLOR = "ec";
    public static String GRADIENTORIENTATION = "go";
    public static String CORNERRADIUS = "cr";
    public static String RECTCORNER = "rc";
    public static String BORDERCOLOR = "bc";
    public static String BORDERWIDT = "bw";
    public static String FIRSTLINEHEADINDENT = "fhi";
    public static String PADDING = "pd";
    public static String PADDINGTOP = "pdt";
    public static String PADDINGRIGHT = "pdr";
    public static String PADDINGBOTTOM = "pdb";
    public static String PADDINGLEFT = "pdl";

    /**
     * RichTextDeserializer reads TYPE, and a value of 1 there selects the image model.
     */
    public static String TYPE = "tp";
    public static String TEXT = "te";
    public static String TEXTSTYLE = "tst";
    public static String KERNING = "ke";
    public static String BACKGROUNDCOLOR = "bgc";
    public static String TEXTCOLOR = "tc";
    public static String STRIKETHROUGH = "st";
    public static String UNDERLINE = "ul";
    public static String TEXTSIZE = "ts";
    public static String FONTNAME = "fn";
    public static String HEIGHT = "h";
    public static String WIDTH = "w";
    public static String URL = "u";
    public static String IMAGENAME = "in";

    public static String LINK = "lk";
    public static String LINKACTION = "la"; // 链接跳转的schema

    /**
     * Maps each short key to its long name, used when the short key is absent from a JSON object.
     * Only layout and text-style keys are listed; TYPE, HEIGHT, WIDTH, URL, IMAGENAME, LINK and
     * LINKACTION have no entry, so get returns null for them.
     */
    public static HashMap<String,String> keyMaps = new HashMap<String, String>();
    static {       
        keyMaps.put(ALIGNMENT, "alignment");
        keyMaps.put(VERTICALALIGENMENT, "verticalalignment");
        keyMaps.put(LINESPACING, "linespacing");
        keyMaps.put(RICHTEXTLIST, "richtextlist");
        keyMaps.put(LABELCOLOR, "labelcolor");
        keyMaps.put(STARTCOLOR, "startcolor");
        keyMaps.put(ENDCOLOR, "endcolor");
        keyMaps.put(GRADIENTORIENTATION, "gradientorientation");
        keyMaps.put(CORNERRADIUS, "cornerradius");
        keyMaps.put(RECTCORNER, "rectcorner");
        keyMaps.put(BORDERCOLOR, "bordercolor");
        keyMaps.put(BORDERWIDT, "borderwidth");
        keyMaps.put(FIRSTLINEHEADINDENT, "firstlineheadindent");
        keyMaps.put(PADDING, "padding");
        keyMaps.put(PADDINGTOP, "paddingtop");
        keyMaps.put(PADDINGRIGHT, "paddingright");
        keyMaps.put(PADDINGBOTTOM, "paddingbottom");
        keyMaps.put(PADDINGLEFT, "paddingleft");
        keyMaps.put(TEXT, "text");
        keyMaps.put(TEXTSTYLE, "textstyle");
        keyMaps.put(KERNING, "kerning");
        keyMaps.put(BACKGROUNDCOLOR, "backgroundcolor");
        keyMaps.put(TEXTCOLOR, "textcolor");
        keyMaps.put(STRIKETHROUGH, "strikethrough");
        keyMaps.put(UNDERLINE, "underline");
        keyMaps.put(TEXTSIZE, "textsize");
        keyMaps.put(FONTNAME, "fontname");
    }
    
    /**
     * Keys are single-character strings, so a lookup must pass one character at a time. Values are
     * private-use code points, which show the intended glyph only with a font that defines them.
     */
    public static HashMap<String,String> numberMaps = new HashMap<String, String>();
    static {
        // Digits 0 to 9 take consecutive code points, with the dot following 9.
        numberMaps.put("0", "\ue90e");
        numberMaps.put("1", "\ue90f");
        numberMaps.put("2", "\ue910");
        numberMaps.put("3", "\ue911");
        numberMaps.put("4", "\ue912");
        numberMaps.put("5", "\ue913");
        numberMaps.put("6", "\ue914");
        numberMaps.put("7", "\ue915");
        numberMaps.put("8", "\ue916");
        numberMaps.put("9", "\ue917");
        numberMaps.put(".", "\ue918");
    }
    
    /**
     * Only uppercase A to Z are present; a lowercase or other character gets null from get.
     */
    public static HashMap<String,String> letterMaps = new HashMap<String, String>();
    static {
        letterMaps.put("A", "\ue938");
        letterMaps.put("B", "\ue939");
        letterMaps.put("C", "\ue93a");
        letterMaps.put("D", "\ue93b");
        letterMaps.put("E", "\ue93c");
        letterMaps.put("F", "\ue93d");
        letterMaps.put("G", "\ue93e");
        letterMaps.put("H", "\ue93f");
        letterMaps.put("I", "\ue940");
        letterMaps.put("J", "\ue941");
        letterMaps.put("K", "\ue942");
        letterMaps.put("L", "\ue943");
        letterMaps.put("M", "\ue944");
        letterMaps.put("N", "\ue945");
        // The run is not strictly sequential: O, P and T use codes below the range of the other
        // letters.
        letterMaps.put("O", "\ue92e");
        letterMaps.put("P", "\ue92f");
        letterMaps.put("Q", "\ue946");
        letterMaps.put("R", "\ue947");
        letterMaps.put("S", "\ue948");
        letterMaps.put("T", "\ue932");
        letterMaps.put("U", "\ue949");
        letterMaps.put("V", "\ue94a");
        letterMaps.put("W", "\ue94b");
        letterMaps.put("X", "\ue94c");
        letterMaps.put("Y", "\ue94d");
        letterMaps.put("Z", "\ue94e");
    }
    
}
