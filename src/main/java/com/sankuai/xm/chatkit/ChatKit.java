/*
 * Keeps one set of message-view settings for the whole process behind a single instance that is
 * built eagerly. getInstance always returns the same ChatKit, and its two config objects are
 * created once and never replaced, so a change made through a setter is seen by every later
 * reader. Each setter returns its own config object so calls can be chained, e.g.
 * getConfig().setRoundPortrait(false).setRectRadius(4f).
 */
package com.sankuai.xm.chatkit;

/**
 * The chat kit's settings that its views read: the message view's portrait and corners, and the
 * default portrait.
 */
public class ChatKit {

    /**
     * Built when the class loads, so there is no lazy creation or locking to maintain.
     */
    private static final ChatKit INSTANCE = new ChatKit();

    private final MsgViewConfig config = new MsgViewConfig();
    private final UiConfig uiConfig = new UiConfig();

    public static ChatKit getInstance() {
        return INSTANCE;
    }

    public MsgViewConfig getConfig() {
        return config;
    }

    public UiConfig getUiConfig() {
        return uiConfig;
    }

    /** The message view's portrait: round or with corners of rectRadius, and its placeholders. */
    public static class MsgViewConfig {
        /**
         * Starts at 8, and any float passed to the setter is stored as given.
         */
        private float rectRadius = 8f;
        private boolean roundPortrait = true;
        /**
         * Both sides start from the same default portrait until a setter changes one of them.
         */
        private int leftAvatarResId = R.drawable.xmui_default_portrait;
        private int rightAvatarResId = R.drawable.xmui_default_portrait;

        public float getRectRadius() {
            return rectRadius;
        }

        public MsgViewConfig setRectRadius(float rectRadius) {
            this.rectRadius = rectRadius;
            return this;
        }

        public boolean isRoundPortrait() {
            return roundPortrait;
        }

        public MsgViewConfig setRoundPortrait(boolean roundPortrait) {
            this.roundPortrait = roundPortrait;
            return this;
        }

        public int getLeftAvatarResId() {
            return leftAvatarResId;
        }

        public MsgViewConfig setLeftAvatarResId(int resId) {
            this.leftAvatarResId = resId;
            return this;
        }

        public int getRightAvatarResId() {
            return rightAvatarResId;
        }

        public MsgViewConfig setRightAvatarResId(int resId) {
            this.rightAvatarResId = resId;
            return this;
        }
    }

    public static class UiConfig {
        /**
         * Starts from the same drawable as the message view's portraits but is stored separately,
         * so changing one leaves the other as it was.
         */
        private int defaultAvatarRes = R.drawable.xmui_default_portrait;

        public int getDefaultAvatarRes() {
            return defaultAvatarRes;
        }

        public UiConfig setDefaultAvatarRes(int resId) {
            this.defaultAvatarRes = resId;
            return this;
        }
    }
}
