/*
 * Defines the integer view types for chat message items and maps each message to one of them.
 * VALID_VIEW_TYPES holds every constant for runtime membership checks. The ViewType annotation
 * lists the same values so that int parameters can be checked at compile time. getViewType reads
 * the message's type code and confirms that the message's class matches it. For some codes it then
 * refines the choice by category, sender or content. A new view type has to be added to the
 * constants, the set and the annotation together so that both checks accept it.
 */
package com.sankuai.xm.imui.session.view;

import android.support.annotation.IntDef;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.StatusMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.message.bean.ShopMessage;
import com.sankuai.xm.im.message.bean.DealMessage;
import com.sankuai.xm.im.message.bean.LocationMessage;
import com.sankuai.xm.im.message.bean.CouponMessage;
import com.sankuai.xm.im.message.bean.ShippingMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.common.util.ImMessageUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * 消息item view 类型, 每一种viewType对应一个具体的view
 */
public class MsgViewType {
    static {
        b.a("c581f7f514a64dbaa62d83c947d45e67");
    }

    /**
     * Shared zero-length int array; one instance is enough because an empty array has nothing to
     * modify.
     */
    public static final int[] EMPTY_ARRAY = new int[0];

    //消息view类型编号
    public static final int VIEW_TYPE_TEXT_MSG = 0;
    /**
     * Values are not in numeric order here: the local-text, public-link and public-status variants
     * sit beside their base types but take 19, 20 and 21. All 22 constants are distinct and cover
     * 0 to 21 with no gaps, so a new type needs an unused value.
     */
    public static final int VIEW_TYPE_FILE_MSG = 1;
    public static final int VIEW_TYPE_LOCAL_TEXT_MSG = 19;
    public static final int VIEW_TYPE_VIDEO_MSG = 2;
    public static final int VIEW_TYPE_IMAGE_MSG = 3;
    public static final int VIEW_TYPE_VOICE_MSG = 4;
    public static final int VIEW_TYPE_LINK_MSG = 5;
    public static final int VIEW_TYPE_PUB_LINK_MSG = 20;
    public static final int VIEW_TYPE_STATUS_MSG = 6;
    public static final int VIEW_TYPE_PUB_STATUS_MSG = 21;
    public static final int VIEW_TYPE_MAP_MSG = 7;
    public static final int VIEW_TYPE_SHIPPING_MSG = 16;
    public static final int VIEW_TYPE_ORDER_MSG = 17;
    public static final int VIEW_TYPE_COUPON_MSG = 8;
    public static final int VIEW_TYPE_CARD_MSG = 9;
    public static final int VIEW_TYPE_SHOP_MSG = 10;
    public static final int VIEW_TYPE_DEAL_MSG = 11;
    public static final int VIEW_TYPE_MULTI_LINK_MSG = 12;
    public static final int VIEW_TYPE_PUB_MULTI_LINK_MSG = 13;
    public static final int VIEW_TYPE_BAR_MSG = 14;
    public static final int VIEW_TYPE_FAKE_MSG = 15;
    public static final int VIEW_TYPE_UNKOWN_MSG = 18;

    /**
     * Runtime set of every view type for membership checks; a value added above must also be
     * listed here, and a duplicate value would collapse into a single entry.
     */
    public static final Set<Integer> VALID_VIEW_TYPES = new HashSet<>(CollectionUtils2.toList(VIEW_TYPE_TEXT_MSG,
            VIEW_TYPE_FILE_MSG, VIEW_TYPE_LOCAL_TEXT_MSG, VIEW_TYPE_VIDEO_MSG, VIEW_TYPE_IMAGE_MSG, VIEW_TYPE_VOICE_MSG,
            VIEW_TYPE_LINK_MSG, VIEW_TYPE_PUB_LINK_MSG, VIEW_TYPE_STATUS_MSG, VIEW_TYPE_PUB_STATUS_MSG, VIEW_TYPE_MAP_MSG,
            VIEW_TYPE_SHIPPING_MSG, VIEW_TYPE_ORDER_MSG, VIEW_TYPE_COUPON_MSG, VIEW_TYPE_CARD_MSG,
            VIEW_TYPE_SHOP_MSG, VIEW_TYPE_DEAL_MSG, VIEW_TYPE_MULTI_LINK_MSG, VIEW_TYPE_PUB_MULTI_LINK_MSG, VIEW_TYPE_BAR_MSG,
            VIEW_TYPE_FAKE_MSG, VIEW_TYPE_UNKOWN_MSG));

    /**
     * Lists the same 22 values for lint checks on int parameters and fields; with SOURCE retention
     * it is dropped at compile time and has no runtime effect.
     */
    @IntDef({VIEW_TYPE_TEXT_MSG, VIEW_TYPE_FILE_MSG, VIEW_TYPE_VIDEO_MSG, VIEW_TYPE_IMAGE_MSG, VIEW_TYPE_VOICE_MSG,
            VIEW_TYPE_LINK_MSG, VIEW_TYPE_STATUS_MSG, VIEW_TYPE_MAP_MSG, VIEW_TYPE_COUPON_MSG, VIEW_TYPE_CARD_MSG,
            VIEW_TYPE_SHOP_MSG, VIEW_TYPE_DEAL_MSG, VIEW_TYPE_MULTI_LINK_MSG, VIEW_TYPE_BAR_MSG, VIEW_TYPE_FAKE_MSG,
            VIEW_TYPE_SHIPPING_MSG, VIEW_TYPE_ORDER_MSG, VIEW_TYPE_LOCAL_TEXT_MSG, VIEW_TYPE_PUB_LINK_MSG,
            VIEW_TYPE_PUB_STATUS_MSG, VIEW_TYPE_UNKOWN_MSG, VIEW_TYPE_PUB_MULTI_LINK_MSG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /**
     * Maps a message to its view type using both its type code and its Java class. A code with no
     * case (such as 5, 10 or 13–16), or a class that does not match its code, yields
     * VIEW_TYPE_UNKOWN_MSG. msg must be non-null. ORDER, CARD, MULTI_LINK, PUB_MULTI_LINK, BAR and
     * FAKE are never returned here.
     */
    public static int getViewType(IMMessage msg) {
        int viewType = VIEW_TYPE_UNKOWN_MSG;
        switch (msg.getMsgType()) {
            case 1:
                if (msg instanceof TextMessage) {
                    viewType = VIEW_TYPE_TEXT_MSG;
                }
                break;
            case 8:
                if (msg instanceof FileMessage) {
                    viewType = VIEW_TYPE_FILE_MSG;
                }
                break;
            case 3:
                if (msg instanceof VideoMessage) {
                    viewType = VIEW_TYPE_VIDEO_MSG;
                }
                break;
            case 4:
                if (msg instanceof ImageMessage) {
                    viewType = VIEW_TYPE_IMAGE_MSG;
                }
                break;
            case 2:
                if (msg instanceof VoiceMessage) {
                    viewType = VIEW_TYPE_VOICE_MSG;
                }
                break;
            case 6:
                if (msg instanceof LinkMessage) {
                    // Gives the public variant only when the category is 3 and fromUid equals
                    // chatId. For example, category 3 with fromUid 100 and chatId 100 gives 20,
                    // chatId 200 gives 5, and any other category gives 5.
                    viewType = msg.getCategory() == 3 ? (msg.getFromUid() == msg.getChatId() ? VIEW_TYPE_PUB_LINK_MSG : VIEW_TYPE_LINK_MSG) : VIEW_TYPE_LINK_MSG;
                }
                break;
            case 7:
                if (msg instanceof StatusMessage) {
                    // Unlike links, status messages need only category 3 to get the public
                    // variant; the sender is not checked.
                    viewType = msg.getCategory() == 3 ? VIEW_TYPE_PUB_STATUS_MSG: VIEW_TYPE_STATUS_MSG;
                }
                break;
            // Code 9 is shared by two classes. LocationMessage is tested first and split by
            // ImMessageUtils.isTextMessage into local text (19) or map (7); CouponMessage gets
            // coupon (8).
            case 9:
                if (msg instanceof LocationMessage) {
                    viewType = ImMessageUtils.isTextMessage((LocationMessage) msg) ? VIEW_TYPE_LOCAL_TEXT_MSG : VIEW_TYPE_MAP_MSG;
                } else if (msg instanceof CouponMessage) {
                    viewType = VIEW_TYPE_COUPON_MSG;
                }
                break;
            case 11:
                if (msg instanceof ShopMessage) {
                    viewType = VIEW_TYPE_SHOP_MSG;
                }
                break;
            case 12:
                if (msg instanceof DealMessage) {
                    viewType = VIEW_TYPE_DEAL_MSG;
                }
                break;
            case 17:
                if (msg instanceof ShippingMessage) {
                    viewType = VIEW_TYPE_SHIPPING_MSG;
                }
            // Case 17 has no break and falls into default, which only breaks, so the result is
            // unchanged.
            default:
                break;
        }

        return viewType;
    }
}
