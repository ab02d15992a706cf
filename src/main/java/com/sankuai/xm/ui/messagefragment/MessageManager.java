/*
 * Holds a process-wide registry of message fragment factories and a map from message type to a
 * position in that registry. The static block fills the list once, in a fixed order: text, vCard,
 * picture, voice, single link, multi link, calendar, location, file, emotion, group event, custom,
 * video, unknown. A caller turns a message type into an index with getMessageShowingIndex and then
 * picks the factory at that index to build a fragment. Both collections are public, static and
 * mutable, so any code that adds to them changes what every caller sees.
 */
package com.sankuai.xm.ui.messagefragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageManager {
    /**
     * The list position is the index that getMessageShowingIndex hands out, so the add order below
     * is part of the contract. Inserting an entry anywhere but the end shifts the index of every
     * later entry. For example, the picture factory would move from 2 to 3.
     */
    public static final ArrayList<MessageInteractFragmentFactory> MESSAGE_INTERACT_FRAGMENT_FACTORIES = new ArrayList<>();
    /**
     * Maps a message type to a position in MESSAGE_INTERACT_FRAGMENT_FACTORIES. Nothing in this
     * class puts entries into it.
     */
    public static final Map<Integer, Integer> TYPE_INDEX = new HashMap<>();

    static {
        // 各种UIMessage的覆盖，默认文本消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                // Index 0 is also the fallback for any type that has no entry in TYPE_INDEX.
                return new TextMessageFragment();
            }
        });
        // 名片消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new VCardMessageFragment();
            }
        });
        // 图片消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new PictureMessageFragment();
            }
        });
        // 语音消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new VoiceMessageFragment();
            }
        });
        // 单链接消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new SingleLinkMessageFragment();
            }
        });
        // 多链接消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new MultiLinkMessageFragment();
            }
        });
        // 日程消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new CalendarMessageFragment();
            }
        });
        // 地理位置消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new LocationMessageFragment();
            }
        });
        // 文件消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new FileMessageFragment();
            }
        });
        // 表情消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new EmotionMessageFragment();
            }
        });
        // 群事件消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new EventMessageFragment();
            }
        });
        // 自定消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new CustomMessageFragment();
            }
        });
        // 视频消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new VideoMessageFragment();
            }
        });
        // 未知消息
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                // Index 13 is the last slot added by the static block.
                return new UnKnownMessageFragment();
            }
        });
    }

    /**
     * Right after the static block this is 14. It grows if other code appends more factories.
     */
    public static int getCount() {
        return MESSAGE_INTERACT_FRAGMENT_FACTORIES.size();
    }

    /**
     * 获取type对应的Interact索引，未映射时返回0
     */
    public static int getMessageShowingIndex(int type) {
        // The containsKey check comes before get because get returns null for a missing key, and
        // unboxing that null into the int return would throw. For example, an unmapped type 99
        // skips both steps and returns 0, the text fragment factory.
        if (TYPE_INDEX.containsKey(type)) {
            return TYPE_INDEX.get(type);
        }
        return 0;
    }
}
