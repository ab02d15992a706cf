/*
 * String keys, codes and one scheme URI for the photo preview feature, grouped into nested
 * interfaces. The interfaces overlap on purpose in value. For example, "leftModuleKey", "count",
 * "previewExtraInfo" and the wb_ keys appear with identical strings in more than one interface. A
 * key written through one interface therefore matches a key read through another. When changing a
 * value, change every interface that repeats it.
 */
package com.dianping.bizcomponent.consts;

import com.meituan.android.paladin.b;

public class BizPreviewConst {


    static {
        b.a("fd9b6d602d0a0f6739a52d52c4218091");
    }

    /**
     * Preview page URI. It differs from SelectConfig.DEFAULT_SCHEME, which uses the path
     * selectphoto instead of photopreview.
     */
    public static final String PREVIEW_SCHEME = "bizcomponent://photopreview";

    public static final String JOY_IMAGE_PREVIEW_BACK = "joy_image_preview_back";

    /**
     * Each character is followed by a newline, so the tip renders as a vertical column of one
     * character per line.
     */
    public static final String JOY_JUMP_NEXT_TIP = "滑\n动\n查\n看\n下\n一\n页\n面";//年轻版大图预览下一个tip


    /**
     * Same strings as the module keys in ImagePrevireParams, so registration and parameters agree.
     */
    public interface PreviewRegisterKeys {
        String leftModuleKey = "leftModuleKey";
        String rightModuleKey = "rightModuleKey";
        String footerModuleKey = "footerModuleKey";
        String headerModuleKey = "headerModuleKey";
        String resourceLoaderModuleKey = "resourceLoaderModuleKey";
    }

    public interface PreviewConfigKeys {
        /**
         * The field name differs from its value: the key actually stored is "count", the same
         * value ImagePrevireParams.previewTotalCount uses.
         */
        String previewTotalCount = "count";
        String extraInfo = "extraInfo";
        String previewNextFlag = "previewNextFlag";
        String previewControlKeys = "previewControlKeys";
        String groupMainKey = "groupMainKey";
        String previewExtraInfo ="previewExtraInfo";
        String previewPageConfigKey ="previewPageConfigKey";
    }

    /**
     * The interface name is kept as spelled. It repeats the register keys, config keys, temp store
     * keys and board keys under one type, with identical string values.
     */
    public interface ImagePrevireParams {
        String enableVideoAlbum = "enableVideoAlbum";
        String extraInfo = "extraInfo";
        String enableShowDot = "enableShowDot";
        String enableShowTitle = "enableShowTitle";
        String enabledownload = "enabledownload";
        String enableindex = "enableindex";
        String currentposition = "currentposition";
        String previewNextFlag = "previewNextFlag";
        String groupMainKey = "groupMainKey";

        String leftModuleKey = "leftModuleKey";
        String rightModuleKey = "rightModuleKey";
        String footerModuleKey = "footerModuleKey";
        String headerModuleKey = "headerModuleKey";
        String resourceLoaderModuleKey = "resourceLoaderModuleKey";
        /* 文案配置 */
        /* 前置后置文案 */
        String leadingBoundaryText ="leadingBoundaryText";
        String trailingBoundaryText ="trailingBoundaryText";
        /* 前置后置文案 end */

        String previewTotalCount = "count";
        String errorMessage = "errorMessage";
        String previewIsLoopPlayback = "previewIsLoopPlayback";
        String previewItemAction = "itemAction";
        String updateState = "state";

        /**
         * The numbers 10000 and 11000 are repeated in PreviewTempStoreKeys, so both places must
         * hold the same pair.
         */
        int requestCode = 10000;

        int resultCode = 11000;
        String previewExtraInfo ="previewExtraInfo";
        String previewAutoPlay ="previewAutoPlay";
        @Deprecated
        String videoStatusList ="videoStatusList";

        String mixedList ="mixedList";
        String previewContinuous ="previewContinuous";
        String videoAlbumLink ="videoAlbumLink";
        String photoAlbumLink ="photoAlbumLink";
        String previewNextLoading ="previewNextLoading";
        String enablePhotoAlbum ="enablePhotoAlbum";

        String previewMoreLabelColor ="previewMoreLabelColor";

        //年轻版大图预览周边模块是否存在
        String needFooterView ="needFooterView";
        String needHeaderView ="needHeaderView";

        // 替换默认的大图预览底部面板
        String panelLayoutResId ="panelLayoutResId";

        /**
         * The wb_ prefix is only on the field names; the stored strings drop it, for example
         * wb_backHandler is "previewHeaderBack". These match PreviewWBoardkeys one for one.
         */
        String wb_currentIndex = "currentIndex";
        String wb_totalIndex = "totalIndex";
        String wb_backHandler = "previewHeaderBack";
        String wb_postBackInfo = "postBackInfo";
        String wb_itemExtraInfo = "itemExtraInfo";

        String wb_viewUpdateInfo = "viewUpdateInfo";

        String wb_landscapeMode = "landscapeMode";

        /**
         * A second post-back key with a different string than wb_postBackInfo, so the two are read
         * and written independently.
         */
        String wb_postBackInfo_v2 = "previewPostBackInfo";
    }


    /* 预览临时存储需要的key*/
    public  interface  PreviewTempStoreKeys{

        String errorMessage = "errorMessage";
        int requestCode = 10000;
        int resultCode = 11000;
        String previewItemAction = "itemAction";
        String updateState = "state";
        String currentposition = "currentposition";
        String previewExtraInfo ="previewExtraInfo";
    }

    /**
     * The same wb_ field names and values as at the end of ImagePrevireParams, as a separate type.
     */
    public  interface  PreviewWBoardkeys{


        String wb_currentIndex = "currentIndex";
        String wb_totalIndex = "totalIndex";
        String wb_backHandler = "previewHeaderBack";
        String wb_postBackInfo = "postBackInfo";


        String wb_viewUpdateInfo = "viewUpdateInfo";

        String wb_itemExtraInfo = "itemExtraInfo";

        String wb_landscapeMode = "landscapeMode";

        String wb_postBackInfo_v2 = "previewPostBackInfo";

    }

}
