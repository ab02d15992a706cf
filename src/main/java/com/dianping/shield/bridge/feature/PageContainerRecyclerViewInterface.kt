/*
 * Adds no members; it combines six interfaces into one type, so one implementer supplies every
 * method of each and fits wherever any one is expected.
 */
package com.dianping.shield.bridge.feature

import com.dianping.shield.feature.IFocusChildScrollWhenBack
import com.dianping.shield.node.itemcallbacks.LayoutParamCalAndContentYCallback
import com.dianping.shield.node.itemcallbacks.SectionBgViewMapCallback
import com.dianping.shield.sectionrecycler.ShieldLayoutManagerInterface

interface PageContainerRecyclerViewInterface : ItemViewInterface, LayoutPositionFuctionInterface, IFocusChildScrollWhenBack,
        LayoutParamCalAndContentYCallback, SectionBgViewMapCallback, ShieldLayoutManagerInterface
