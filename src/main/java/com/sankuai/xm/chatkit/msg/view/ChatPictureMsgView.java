/*
 * Shows an image chat message: a frame whose content area may get a bordered shape and holds a
 * RoundImageView. initView builds the frame, shape and click forwarding; setMessage fills the
 * time, avatar, name and send status, then bindPicture sizes the image view and loads the local
 * file with Glide. The size comes from picSize when the caller set one, otherwise from the file's
 * decoded bounds scaled by PictureConfig or by getPicSize to a 130dp box and raised to at least
 * 100dp per side. setPicPath and setPicSize change state and rebind the picture, and setStyle
 * rebuilds the frame for style 0 or 4.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitImageInfo;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.chatkit.widget.shape.ShapeConfig;
import com.sankuai.xm.chatkit.widget.shape.ShapeHost;

import java.io.File;

public class ChatPictureMsgView extends BaseChatMsgView<ChatPictureMsgView.PictureConfig> {
    /**
     * Found in the content layout by initView; bindPicture rewrites its layout params on each
     * bind.
     */
    public RoundImageView pictureView = null;
    public ImageView rightGifIcon = null;
    public ImageView leftGifIcon = null;
    public ImageView overlayIcon = null;
    /**
     * Caller-supplied width and height; used only with two nonzero entries, and replaced by the
     * scaled result each time that branch runs.
     */
    public int[] picSize;
    private boolean layoutPending = false;
    
    public ChatPictureMsgView(Context context) {
        this(context, null);
    }
    
    public ChatPictureMsgView(Context context, int style) {
        super(context);
        // Set before initView so the shape's side and border color match the style.
        this.style = style;
        initView();
    }
    
    public ChatPictureMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatPictureMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initSendFailedViews() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        bindPicture();
    }
    
    private void bindPicture() {
        // A null message or a non-image attachment leaves the view untouched.
        if (message != null && message.attachment instanceof ChatKitImageInfo) {
            ChatKitImageInfo content = (ChatKitImageInfo) message.attachment;
            
            // An empty path shows the default image at wrap-content size.
            if (TextUtils.isEmpty(content.picPath)) {
                ViewGroup.LayoutParams params = pictureView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                pictureView.setLayoutParams(params);
                pictureView.setImageResource(R.drawable.xmui_img_default);
            } else {
                File imgFile = new File(content.picPath);
                if (imgFile.exists()) {
                    // Example: picSize 400x200 with 130dp equal to 260px gives scale min(0.65,
                    // 1.3) = 0.65, so the view becomes 260x130.
                    if (picSize != null && picSize.length == 2 && picSize[0] != 0 && picSize[1] != 0) {
                        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
                        picSize = getPicSize(picSize[0], picSize[1]);
                        params.width = picSize[0];
                        params.height = picSize[1];
                        pictureView.setLayoutParams(params);
                    } else if (pictureView.getDrawable() == null) {
                        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        pictureView.setLayoutParams(params);
                        pictureView.forceLayout();
                        pictureView.invalidate();
                    } else {
                        // 只解码图片边界，尺寸由options返回
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                        
                        int width;
                        int height;
                        // When bounds decoding yields no size, the intrinsic size of the current
                        // drawable is used; a drawable exists in this branch.
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            width = options.outWidth;
                            height = options.outHeight;
                        } else {
                            width = pictureView.getDrawable().getIntrinsicWidth();
                            height = pictureView.getDrawable().getIntrinsicHeight();
                        }
                        
                        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
                        int[] size;
                        // With no config, no positive maximum, or a zero side, sizing falls back
                        // to getPicSize; otherwise PictureConfig.computeSize applies.
                        if (getCustomizingConfig() == null
                                || (getCustomizingConfig().getMaxWidth() <= 0 && getCustomizingConfig().getMaxHeight() <= 0)) {
                            size = getPicSize(width, height);
                        } else {
                            if (width > 0
                                    && height > 0
                                    && (getCustomizingConfig().getMaxWidth() > 0 || getCustomizingConfig()
                                            .getMaxHeight() > 0)) {
                                size = getCustomizingConfig().computeSize(width, height);
                            } else {
                                size = getPicSize(width, height);
                            }
                        }
                        // Example: a 100x20px image with 130dp equal to 260px scales by 2.6 to
                        // 260x52, then the 100dp floor of 200px raises it to 260x200, and
                        // centerCrop fills that box.
                        int minValue = DensityUtils.dpToPx(context, 100.0F);
                        size[0] = size[0] < minValue ? minValue : size[0];
                        size[1] = size[1] < minValue ? minValue : size[1];
                        params.width = size[0];
                        params.height = size[1];
                        pictureView.setLayoutParams(params);
                    }
                    
                    // Positive params give Glide the view's exact size; wrap-content params are
                    // negative, so the max-size dimension is used for both sides instead.
                    if (pictureView.getLayoutParams().width > 0 && pictureView.getLayoutParams().height > 0) {
                        Glide.with(context.getApplicationContext()).load(imgFile).centerCrop().placeholder(R.drawable.xmui_img_default)
                                .override(pictureView.getLayoutParams().width, pictureView.getLayoutParams().height)
                                .into(pictureView);
                    } else {
                        Glide.with(context.getApplicationContext()).load(imgFile).centerCrop().placeholder(R.drawable.xmui_img_default)
                                .override((int) context.getResources().getDimension(R.dimen.xmui_chat_image_max_size),
                                        (int) context.getResources().getDimension(R.dimen.xmui_chat_image_max_size))
                                .into(pictureView);
                    }
                } else {
                    // A missing file shows the default image at wrap-content size.
                    ViewGroup.LayoutParams params = pictureView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    pictureView.setLayoutParams(params);
                    
                    pictureView.setImageResource(R.drawable.xmui_img_default);
                }
            }
        }
    }
    
    private void initView() {
        super.inflateFrame();
        
        // The shape is applied only when contentView implements ShapeHost; style 0 marks it as
        // left with the left border color, and any other style uses the right border color.
        if (contentView instanceof ShapeHost) {
            ShapeConfig shapeConfig = new ShapeConfig();
            ShapeConfig.ShapeAttrs shapeAttrs = new ShapeConfig.ShapeAttrs();
            shapeAttrs.offsetY = getContext().getResources().getInteger(R.integer.xmui_chat_msg_custom_shape_offset_y);
            shapeAttrs.borderWidth =
                    getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_border_width);
            shapeAttrs.cornerRadius =
                    getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_corner_radius);
            if (style == 0) {
                shapeConfig.setLeft(true);
                shapeAttrs.borderColor =
                        getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_left);
            } else {
                shapeAttrs.borderColor =
                        getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_right);
            }
            shapeConfig.setAttrs(shapeAttrs);
            ((ShapeHost) contentView).setShape(shapeConfig);
        }
        
        pictureView = (RoundImageView) contentView.findViewById(R.id.xmui_img_chat_pic);
        // The image corners use the same radius dimension as the shape.
        pictureView.setRectAdius(getResources().getDimensionPixelSize(R.dimen.xmui_chat_msg_custom_shape_corner_radius));
        leftGifIcon = (ImageView) contentView.findViewById(R.id.xmui_left_gif_icon);
        rightGifIcon = (ImageView) contentView.findViewById(R.id.xmui_right_gif_icon);
        
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatPictureMsgView.this);
                }
            }
        });
        
        // The long click is consumed only when a listener exists.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatPictureMsgView.this);
                    return true;
                }
                return false;
            }
        });
    }
    
    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_pic_content;
    }
    
    /**
     * Scales to fit a 130dp square while keeping the aspect ratio, truncating to int. Example at
     * 3x density: 130dp is 390px, so 1000x500 gives scale min(0.39, 0.78) = 0.39 and a result of
     * 390x195. A zero side gives an infinite ratio, so min takes the other side and that dimension
     * comes out 0.
     */
    public int[] getPicSize(int width, int height) {
        int[] result = new int[2];
        
        float ew = DensityUtils.dpToPx(context, 130.0F);
        float scale;
        float ratWidth = ew / (float) width;
        float ratHeight = ew / (float) height;
        scale = Math.min(ratWidth, ratHeight);
        result[0] = (int) ((float) width * scale);
        result[1] = (int) ((float) height * scale);
        
        return result;
    }
    
    public void setMessage(ChatKitMessage message) {
        if (message != null) {
            this.message = message;
            initSendFailedViews();
        }
    }
    
    /**
     * Applies only when the current message carries a ChatKitImageInfo. The path is written into
     * that attachment, and the picture is rebound.
     */
    public void setPicPath(String path) {
        if (message != null && message.attachment instanceof ChatKitImageInfo) {
            ((ChatKitImageInfo) message.attachment).picPath = path;
            // Rebinds immediately so the view reflects the new file.
            bindPicture();
        }
    }
    
    /**
     * bindPicture replaces the field with a new scaled array, so the caller's array itself is not
     * modified; passing null makes the next bind size from the file instead.
     */
    public void setPicSize(int[] size) {
        this.picSize = size;
        bindPicture();
    }
    
    public void setStyle(int style) {
        // Any value other than 0 or 4 is ignored; an accepted one clears every child and reruns
        // initView, which does not rebind the current message.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }
    
    /**
     * 图片消息的界面配置，主要是图片的最大宽度和最大高度
     */
    public static class PictureConfig extends BaseChatMsgView.CustomizingConfig {
        
        /**
         * Limits in px; a value of 0 or less means no limit on that side.
         */
        private int maxWidth;
        private int maxHeight;
        
        /**
         * Called from bindPicture only with positive origin sizes and at least one positive
         * maximum. Only maxWidth set: width is fixed and height follows with integer division, so
         * max 300 and 600x400 give 300x200. Only maxHeight set works the same way on height. Both
         * set: fit inside the box, so 300x300 and 600x400 give scale 0.5 and 300x200.
         */
        public int[] computeSize(int originWidth, int originHeight) {
            int maxWidth = getMaxWidth();
            int maxHeight = getMaxHeight();
            
            int width;
            int height;
            if (maxHeight <= 0) {
                width = maxWidth;
                height = maxWidth * originHeight / originWidth;
            } else if (maxWidth <= 0) {
                height = maxHeight;
                width = maxHeight * originWidth / originHeight;
            } else {
                float ratWidth = (float) maxWidth / (float) originWidth;
                float ratHeight = (float) maxHeight / (float) originHeight;
                float scale = Math.min(ratWidth, ratHeight);
                width = (int) ((float) originWidth * scale);
                height = (int) ((float) originHeight * scale);
            }
            
            return new int[] { width, height };
        }
        
        /**
         * 图片展示的最大宽(px)
         */
        public int getMaxWidth() {
            return maxWidth;
        }
        
        /**
         * 图片展示的最大高(px)
         */
        public int getMaxHeight() {
            return maxHeight;
        }
    }
}
