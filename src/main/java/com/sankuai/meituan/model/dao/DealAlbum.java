/*
 * A plain mutable record of one album image row, holding a key, a did value, a large and a small
 * image path, and a description. It has a no-argument constructor and a constructor that sets all
 * five fields.
 */
package com.sankuai.meituan.model.dao;

import com.meituan.android.paladin.PaladinResources;

/**
 * 团购Entity--团购菜单详细
 */
public class DealAlbum {

    static {
        PaladinResources.record("cc71a8c18019f071ca61b8052bd6f3f1");
    }

    // The key
    private Long id;
    /**
     * Boxed Long, so a missing value is null rather than 0.
     */
    private Long did;
    private String pic;
    private String thumb;
    private String desc;

    /**
     * Leaves every field null.
     */
    public DealAlbum() {
    }

    /**
     * 团购相册（菜单）Entity
     * @param did 团购id
     * @param pic 图片大的路径
     * @param thumb 图片小的路径
     * @param desc 图片描述
     */
    public DealAlbum(Long id, Long did, String pic, String thumb, String desc) {
        // Values are stored as given, with no null checks or validation.
        this.id = id;
        this.did = did;
        this.pic = pic;
        this.thumb = thumb;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
