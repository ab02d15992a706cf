/*
 * Plain parameter bag for a preview request; position stays -1 until setStartPosition is called.
 */
package com.sankuai.xm.integration.mediapreviewer;

import com.meituan.android.paladin.PaladinResources;

public class PreviewParams {

    public int position = -1;

    public String uuid;

    public String chatActivityId;

    static {
        PaladinResources.register("41ade417d1b81f5679a6861049b98c92");
    }

}
