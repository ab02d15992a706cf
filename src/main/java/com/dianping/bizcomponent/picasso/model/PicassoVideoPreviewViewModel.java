/*
 * Configuration for a media preview screen decoded from a Picasso archive. It holds module key
 * strings for the resource loader, header, footer and side areas, boundary texts, flags and a
 * background color string. decode reads member keys until readMemberHash16 returns zero or less,
 * assigns the field matching each known key and skips the value of any other key.
 * PicassoBatchVisionViewModel decodes it as photoPreviewConfiguration.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class PicassoVideoPreviewViewModel implements Decoding {

    /**
     * PicassoBatchVisionViewModel passes this factory to readObject for its
     * photoPreviewConfiguration.
     */
    public static final DecodingFactory<PicassoVideoPreviewViewModel> PICASSO_DECODER = new DecodingFactory<PicassoVideoPreviewViewModel>() {
        @Override
        public PicassoVideoPreviewViewModel[] createArray(int size) {
            return new PicassoVideoPreviewViewModel[size];
        }

        @Override
        public PicassoVideoPreviewViewModel createInstance() {
            return new PicassoVideoPreviewViewModel();
        }
    };

    @Expose
    public String resourceLoaderModuleKey;

    @Expose
    public String headerModuleKey;

    @Expose
    public String footerModuleKey;

    @Expose
    public boolean playCurrentVideoAutomaticallyWhenPresented;

    @Expose
    public String leftModuleKey;
    @Expose
    public String rightModuleKey;

    @Expose
    public boolean isPreviewContinuous;

    @Expose
    public String leadingBoundaryText;
    @Expose
    public String trailingBoundaryText;

    /**
     * needHeaderView and needFooterView default to true, so both views are wanted unless the
     * archive sets them false. Every other field stays null or false until it is read.
     */
    @Expose
    public boolean needHeaderView = true;

    @Expose
    public boolean needFooterView = true;

    /**
     * Kept as the raw string; this class does no color parsing.
     */
    @Expose
    public String backgroundColor;

    @Expose
    public String extraInfoForAndroid;

    /**
     * extraInfo and extraInfoForAndroid are read from separate keys, so filling one leaves the
     * other unchanged.
     */
    @Expose
    @Deprecated
    public String extraInfo;
    static {
        b.a("32926114f5429f75f6fb7154a0a30a5f");
    }


    @Override
    public void decode(Unarchived in) throws ArchiveException {
        int key = 0;
        while ((key = in.readMemberHash16()) > 0) {
            switch (key) {
                case 50066:
                    resourceLoaderModuleKey = in.readString();
                    break;
                case 42675:
                    trailingBoundaryText = in.readString();
                    break;
                case 58013:
                    leadingBoundaryText = in.readString();
                    break;
                case 28684:
                    leftModuleKey = in.readString();
                    break;
                case 63189:
                    backgroundColor = in.readString();
                    break;
                case 24824:
                    footerModuleKey = in.readString();
                    break;
                case 42054:
                    headerModuleKey = in.readString();
                    break;
                case 49380:
                    extraInfoForAndroid = in.readString();
                    break;
                case 25837:
                    isPreviewContinuous = in.readBoolean();
                    break;
                case 41992:
                    needHeaderView = in.readBoolean();
                    break;
                case 16406:
                    needFooterView = in.readBoolean();
                    break;
                case 54679:
                    rightModuleKey = in.readString();
                    break;
                case 16915:
                    playCurrentVideoAutomaticallyWhenPresented = in.readBoolean();
                    break;
                case 58590:
                    extraInfo = in.readString();
                    break;
                default:
                    // Skipping an unknown value keeps the reader positioned at the next key
                    // instead of misreading the value as a key.
                    in.skipAny();
                    break;
            }

        }
    }
}
