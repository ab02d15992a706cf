package com.dianping.gcmrnmodule.wrapperviews.events

import com.dianping.shield.component.entity.ScrollEventBean
import com.facebook.react.views.scroll.ScrollEventType
import com.facebook.react.views.scroll.ScrollEvent
import com.meituan.android.paladin.b

class OnScrollEvent {

    companion object {
        init {
            b.a("f92535d46b15966536ed424250b54cda")
        }

        /**
         * Event names
         */
        const val SCROLL_EVENT_NAME: String = "onScroll"
        const val SCROLL_BEGIN_DRAG_EVENT_NAME: String = "onScrollBeginDrag"
        const val SCROLL_END_DRAG_EVENT_NAME: String = "onScrollEndDrag"
        const val MOMENTUM_SCROLL_BEGIN_EVENT_NAME: String = "onMomentumScrollBegin"
        const val MOMENTUM_SCROLL_END_EVENT_NAME: String = "onMomentumScrollEnd"

        /**
         * Builds the scroll event from the view's tag, the event type and every field of params.
         * Arguments are positional, so keep this order matched to ScrollEvent.obtain's parameters whenever either
         * side changes.
         */
        fun obtain(reactTag: Int, params: ScrollEventBean, type: ScrollEventType): ScrollEvent {
            return ScrollEvent.obtain(
                    reactTag,
                    type,
                    params.getScrollX(),
                    params.getScrollY(),
                    params.getXVelocity(),
                    params.getYVelocity(),
                    params.getContentWidth(),
                    params.getContentHeight(),
                    params.getScrollViewWidth(),
                    params.getScrollViewHeight()
            )
        }
    }
}
