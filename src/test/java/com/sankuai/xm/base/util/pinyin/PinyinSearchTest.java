package com.sankuai.xm.base.util.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The spellings a contact's nick is stored under for local search (PinyinUtils.getPinyinContent).
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinSearchTest {

    @Test
    public void lettersBeforeAChineseZeroKeepTheirPlaceInTheFullSpelling() {
        assertEquals("B〇二 Blinger Ble ", PinyinUtils.getPinyinContent("B〇二"));
    }
}
