/*
 * Draggable measuring rectangle made of an inner drag view sized in dp, a label showing the
 * entered width and height, and an add or delete icon. The container intercepts all touches and
 * feeds them to a gesture detector. Scrolling moves the whole view and clamps it so the drag view
 * stays on screen. A tap is routed by its position to the delete icon, the add icon or the drag
 * view through performClick. setX and setY report every move to the position listener.
 */
package com.meituan.android.uitool.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.DisplayUtils;

public class PxeDraggingRectView extends FrameLayout {
  static {
    b.a("599f88646b135dd3d230ea5bfd870f7b");
  }

  /**
   * Screen size is read once, when the class loads, and used for drag clamping; setDragSize reads
   * the current size on each call instead.
   */
  private static final int screenWidth = DisplayUtils.getScreenWidth();
  private static final int screenHeight = DisplayUtils.getScreenHeight();

  private GestureDetectorCompat gestureDetector;
  private int touchSlop;

  private View iconContainer;
  private ImageView deleteIcon;
  private ImageView addIcon;
  private View dragView;
  private TextView valueText;

  private PositionChangeListener positionListener;

  private String dragWidth;
  private String dragHeight;

  public PxeDraggingRectView(@NonNull Context context) {
    this(context, null);
  }

  public PxeDraggingRectView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    inflate(getContext(), b.a(R.layout.pxe_dragging_rect_container_view), this);
    iconContainer = findViewById(R.id.iconContaner);
    deleteIcon = findViewById(R.id.iconDeleteView);
    addIcon = findViewById(R.id.iconAddView);
    dragView = findViewById(R.id.dragView);
    valueText = findViewById(R.id.valueView);

    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    gestureDetector = new GestureDetectorCompat(getContext(), new DragGestureListener());

    deleteIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    super.onInterceptTouchEvent(ev);
    // Returning true sends every event, including those aimed at the icons, to onTouchEvent.
    // Children never get touches directly and receive taps only through the performClick calls in
    // onSingleTapUp.
    return true;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  /**
   * Index 0 shows the add icon and any other index shows the delete icon, so exactly one of them
   * is visible.
   */
  public void setIndex(int index) {
    if (index == 0) {
      deleteIcon.setVisibility(View.GONE);
      addIcon.setVisibility(View.VISIBLE);
    } else {
      addIcon.setVisibility(View.GONE);
      deleteIcon.setVisibility(View.VISIBLE);
    }
  }

  public void setOnAddClickListener(OnClickListener listener) {
    addIcon.setOnClickListener(listener);
  }

  public void setOnDragClickListener(final OnClickListener listener) {
    dragView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The supplied listener receives this container, not the inner drag view.
        listener.onClick(PxeDraggingRectView.this);
      }
    });
  }

  public void setOnDeleteClickListener(final OnClickListener listener) {
    deleteIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((ViewGroup) getParent()).removeView(PxeDraggingRectView.this);
        // By this point the view has been removed from its parent, so the listener receives a
        // detached view.
        listener.onClick(PxeDraggingRectView.this);
      }
    });
  }

  /**
   * Width and height are dp strings. An empty value leaves that dimension and its stored text
   * unchanged. A non-numeric value is still stored and shown in the label, but the size stays as
   * it was.
   */
  public void setDragSize(String width, String height) {
    ViewGroup.LayoutParams layoutParams = dragView.getLayoutParams();
    if (layoutParams == null) {
      return;
    }
    if (!TextUtils.isEmpty(width)) {
      dragWidth = width;
      try {
        int parsedWidth = DisplayUtils.dpToPx(Integer.valueOf(width));
        // A converted size larger than the screen becomes MATCH_PARENT; for example, 1200 px on a
        // 1080 px wide screen fills the parent.
        layoutParams.width = parsedWidth > DisplayUtils.getScreenWidth() ? ViewGroup.LayoutParams.MATCH_PARENT:parsedWidth;
      } catch (NumberFormatException e) {
        Log.e("FoodUEMeasureFunction", "invalid width", e);
      }
    }

    if (!TextUtils.isEmpty(height)) {
      dragHeight = height;
      try {
        int parsedHeight = DisplayUtils.dpToPx(Integer.valueOf(height));
        layoutParams.height = parsedHeight > DisplayUtils.getScreenHeight() ? ViewGroup.LayoutParams.MATCH_PARENT:parsedHeight;
      } catch (NumberFormatException e) {
        Log.e("FoodUEMeasureFunction", "invalid width", e);
      }
    }

    dragView.setLayoutParams(layoutParams);

    // MATCH_PARENT and WRAP_CONTENT are negative, so either one counts here as the full screen
    // height.
    int dragHeight = dragView.getLayoutParams().height < 0 ? DisplayUtils.getScreenHeight()
        : dragView.getLayoutParams().height;
    // This view must already have layout params, for example from being added to a parent.
    layoutParams = this.getLayoutParams();
    // The container height is the taller of the label and the drag view, plus the icon row. For
    // example, label 40, drag 300 and icons 45 give 345.
    layoutParams.height = Math.max(valueText.getLayoutParams().height, dragHeight)
        + iconContainer.getLayoutParams().height;

    int dragWidth = dragView.getLayoutParams().width < 0 ? DisplayUtils.getScreenWidth()
        : dragView.getLayoutParams().width;
    // The container width is the wider of the label and the drag view, with no extra for the
    // icons.
    layoutParams.width = Math.max(valueText.getLayoutParams().width, dragWidth);
    this.setLayoutParams(layoutParams);
    // The label shows the last stored strings for both dimensions, not the pixel sizes.
    valueText.setText("W:" + this.dragWidth + "  H:" + this.dragHeight);
  }

  @Override
  public void setX(float x) {
    super.setX(x);
    if (positionListener != null) {
      positionListener.onXChanged(x);
    }
  }

  @Override
  public void setY(float y) {
    super.setY(y);
    if (positionListener != null) {
      positionListener.onYChanged(y);
    }
  }

  public String getDragWidth() {
    return dragWidth;
  }

  public String getDragHeight() {
    return dragHeight;
  }

  public int getInitWidth() {
    return DisplayUtils.getScreenWidth();
  }

  public int getInitHeight() {
    // The initial size is the full screen width by 15 dp.
    return DisplayUtils.dpToPx(15f);
  }

  public void setOnPositionChangeListener(PositionChangeListener listener) {
    positionListener = listener;
  }

  /**
   * Holds the state of one gesture, reset on each down event.
   */
  private class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
    private float downRawX;
    private float downRawY;
    private float offsetX;
    private float offsetY;

    @Override
    public boolean onDown(MotionEvent e) {
      downRawX = e.getRawX();
      downRawY = e.getRawY();
      // Offset is the centre minus the touch point, and onScroll adds it back. The half-widths
      // cancel, so the new left edge is the raw finger x minus the touch x inside the view.
      // Example: touched 20 px from the left with the finger at raw x 500, the view moves to x
      // 480.
      offsetX = getWidth() / 2 - e.getX();
      offsetY = getHeight() / 2 - e.getY();
      return true;
    }

    @Override
    public boolean onScroll(
        MotionEvent e1,
        MotionEvent e2,
        float distanceX,
        float distanceY) {
      float x = e2.getRawX() - getWidth() / 2 + offsetX;
      float y = e2.getRawY() - getHeight() / 2 + offsetY;
      // Clamps using the drag view's size, not the container's. Example: screen width 1080, drag
      // width 300 and x 900 give setX(780).
      if (dragView.getWidth() + x > screenWidth) {
        setX(screenWidth - dragView.getWidth());
      } else if (x <= 0.0F) {
        setX(0.0F);
      } else {
        setX(x);
      }
      if (dragView.getHeight() + y > screenHeight) {
        setY(screenHeight - dragView.getHeight());
      } else if (y <= 0.0F) {
        setY(0.0F);
      } else {
        setY(y);
      }
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Acts only on taps whose up point is within touchSlop of the down point on both axes.
      if (Math.abs(e.getRawX() - downRawX) <= touchSlop && Math.abs(e.getRawY() - downRawY) <= touchSlop) {
        float x = e.getRawX();
        float y = e.getRawY();
        int[] location = new int[2];
        PxeDraggingRectView.this.getLocationOnScreen(location);
        // Each icon is hit-tested as a box the icon's size at the container's screen top-left.
        // Delete is checked before add, and any other tap counts as a tap on the drag view.
        if (deleteIcon.getVisibility() == View.VISIBLE && x < location[0] + deleteIcon.getWidth()
            && y < location[1] + deleteIcon.getHeight()) {
          deleteIcon.performClick();
        } else if (addIcon.getVisibility() == View.VISIBLE && x < location[0] + addIcon.getWidth()
            && y < location[1] + addIcon.getHeight()) {
          addIcon.performClick();
        } else {
          dragView.performClick();
        }
      }
      return true;
    }
  }

  /**
   * Receives the new coordinate on every setX or setY call, whether it comes from dragging or from
   * other callers.
   */
  public interface PositionChangeListener {
    void onXChanged(float x);

    void onYChanged(float y);
  }
}
