/*
 * Describes an inline image entry (source url, link and link action, type, name, width and height,
 * and spacing to text) and decodes it from the archived format. The static factory lets the
 * unarchiver create single instances and arrays. decode then fills the fields by reading member
 * hashes until the stream signals the end of the object.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

/**
 * 图片入口信息
 */
public class ButterflyImageInfo implements Decoding {

    static {
        b.a("df72bff87f82c71b2dd67a2a8dd60817");
    }

    /**
     * PicassoModel 解析
     */
    public static final DecodingFactory<ButterflyImageInfo> PICASSO_DECODER = new DecodingFactory<ButterflyImageInfo>() {
        @Override
        public ButterflyImageInfo[] createArray(int count) {
            return new ButterflyImageInfo[count];
        }

        @Override
        public ButterflyImageInfo createInstance() {
            return new ButterflyImageInfo();
        }
    };

    /**
     * 图片 url
     */
    @Expose
    public String url;
    
    /**
     * 跳转链接
     */
    @Expose
    public String link;
    
    @Expose
    public String linkaction;
    
    @Expose
    public int type;
    
    @Expose
    public String imagename;
    
    /**
     * 图片图片宽度
     */
    @Expose
    public float width;
    
    /**
     * 图片图片高度
     */
    @Expose
    public float height;
    
    /**
     * 图片跟字保持的间距
     */
    @Expose
    public int kerning;

    @Override
    public void decode(Unarchived unarchive) throws ArchiveException {
        // Reads one member per pass: each pass gets a 16-bit member hash, and a zero or negative
        // value ends the object.
        while (true) {
            int memebr = unarchive.readMemberHash16();
            if (memebr <= 0)
                break;

            // Each known hash fills one field. Numbers arrive as doubles and are narrowed, so type
            // and kerning truncate toward zero (2.9 becomes 2), and width and height lose any
            // precision beyond float.
            switch (memebr) {
                case (50543): {
                    url = unarchive.readString();
                    break;
                }
                case (45050): {
                    link = unarchive.readString();
                    break;
                }
                case (51888): {
                    linkaction = unarchive.readString();
                    break;
                }
                case (36666): {
                    type = (int) unarchive.readDouble();
                    break;
                }
                case (65126): {
                    imagename = unarchive.readString();
                    break;
                }
                case (11718): {
                    width = (float) unarchive.readDouble();
                    break;
                }
                case (37159): {
                    height = (float) unarchive.readDouble();
                    break;
                }
                case (19212): {
                    kerning = (int) unarchive.readDouble();
                    break;
                }
                default: {
                    // Unknown members are skipped rather than rejected, so archives carrying extra
                    // members still decode, and fields that never arrive keep their defaults.
                    unarchive.skipAny();
                    break;
                }

            }
        }
    }
}
