/*
 * An EditText that can show an in-app keyboard, run by a KeyboardBuilder, in place of the system
 * soft input when a keyboard type is set through XML or setKeyboardType. On the first global
 * layout it searches the content view for other instances. It reuses a builder that one of them
 * already holds, or else creates one builder that every field it found then shares. Touch and
 * focus callbacks, registered on the field itself, show that keyboard for typed fields and fall
 * back to the system input for untyped ones.
 */
package com.meituan.android.paybase.widgets.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.utils.SoftInputUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 *
 * 使用者只需要创建该控件并且设置键盘类型即可
 * 需要特定的布局：content 的第一个子View为LinearLayout，其第一个子View为ScrollView
 */
public class SafeEditText extends AppCompatEditText
        implements View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Shared by the fields attached in the same search; while it is null, touch and focus handling
     * never shows the custom keyboard.
     */
    protected KeyboardBuilder keyboardBuilder;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * -1 marks a field that uses the system input; any other value is passed to
     * KeyboardBuilder.show.
     */
    protected int keyboardType = -1;


    public SafeEditText(Context context) {
        super(context);
        this.init();
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super( context, attrs );
        this.readAttributes( context, attrs );
        this.init();
    }

    public SafeEditText( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        this.readAttributes( context, attrs );
        this.init();
    }

    private void readAttributes( Context context, AttributeSet attrs ) {
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.paybase__SafeEdiText );
        // The attribute defaults to -1, so a field without it keeps the system input unless
        // setKeyboardType is called.
        keyboardType = a.getInt( R.styleable.paybase__SafeEdiText_safeEditTextType, -1 );
        a.recycle();
    }

    private void setKeyboardBuilder( KeyboardBuilder builder ) {
        keyboardBuilder = builder;
    }

    public void setKeyboardType( int type ) {
        keyboardType = type;
    }

    private KeyboardBuilder getKeyboardBuilder() {
        return keyboardBuilder;
    }

    private void init() {
        this.setOnTouchListener( this );//设置Touch监听，以弹出键盘
        this.setOnFocusChangeListener( this );//设置焦点变化监听
        // keyboardBuilder is always null during construction, so every instance registers the
        // layout listener; the reference is kept so attachKeyboard can remove it later.
        if( keyboardBuilder == null ) {
            layoutListener = this::attachKeyboard;
            this.getViewTreeObserver().addOnGlobalLayoutListener( layoutListener );
        }
    }

    final void attachKeyboard() {

        //当前keyboardBuilder已经存在，说明这个View已经绑定过了，不需要重复进行绑定.
        if( keyboardBuilder != null ) {
            return;
        }

        // 找到界面顶层曾
        View parent = this.getRootView().findViewById( android.R.id.content );

        // Returns early if the content view is missing or is not a ViewGroup; the listener stays
        // registered, so the next layout pass tries again.
        if( !(parent instanceof ViewGroup) ) {
            return;
        }

        ArrayList<SafeEditText> ninjaXEditTexts = new ArrayList<>();
        //这里采用了一层层向下遍历的方式去找控件
        ViewGroup myParent = (ViewGroup) parent;
        // Breadth-first: groups are queued at the tail and taken from the head, so fields nearer
        // the content root are seen first.
        LinkedList<ViewGroup> linkedList = new LinkedList<>();
        linkedList.add( myParent );
        search:
        while( !linkedList.isEmpty() ) {
            ViewGroup currentParent = linkedList.removeFirst();
            for( int i = 0; i < currentParent.getChildCount(); i++ ) {
                if( currentParent.getChildAt( i ) instanceof ViewGroup ) {
                    linkedList.addLast( (ViewGroup) currentParent.getChildAt( i ) );
                } else if( currentParent.getChildAt( i ) instanceof SafeEditText ) {
                    SafeEditText ninjaXEditText = (SafeEditText) currentParent.getChildAt( i );
                    if( ninjaXEditText.getKeyboardBuilder() != null ) {  // 在其中寻找是否已经存在键盘
                        setKeyboardBuilder( ninjaXEditText.getKeyboardBuilder() );  // 如果已经存在,直接使用这个键盘
                        // Ends the whole search; fields collected before this point still receive
                        // the found builder below.
                        break search;
                    } else {
                        ninjaXEditTexts.add( ninjaXEditText );
                        //按系统版本选择移除布局监听的方法
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                            // Removing each found field's listener, this one's included, stops
                            // every field from running its own search;
                            // removeOnGlobalLayoutListener exists from API 16, and older versions
                            // have only removeGlobalOnLayoutListener.
                            ninjaXEditText.getViewTreeObserver().removeOnGlobalLayoutListener( ninjaXEditText.layoutListener );
                        } else {
                            ninjaXEditText.getViewTreeObserver().removeGlobalOnLayoutListener( ninjaXEditText.layoutListener );
                        }

                    }
                }
            }
        }
        if( keyboardBuilder == null ) { // 否则自己创创建键盘
            try {
                ViewGroup decor = (ViewGroup) getRootView().findViewById(android.R.id.content);
                // Any cast or null failure from the expected layout is caught and printed, which
                // leaves keyboardBuilder null for every collected field.
                LinearLayout root = (LinearLayout) decor.getChildAt(0);
                ScrollView sv = (ScrollView) root.getChildAt(0);
                keyboardBuilder = new KeyboardBuilder( getContext(), root, sv );
                // Touching the scroll area dismisses both the system input and the custom
                // keyboard.
                sv.setOnTouchListener( this::onKeyboardTouch );
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Hands the same builder to every collected field, so they all share one keyboard.
        for( SafeEditText ninjaXEditText : ninjaXEditTexts ) {
            ninjaXEditText.setKeyboardBuilder( keyboardBuilder );
        }


    }

    private boolean onKeyboardTouch( View v, MotionEvent motionEvent ) {
        SoftInputUtils.hideSoftInput( this );
        // keyboardBuilder is non-null here because this listener is set right after the builder is
        // created.
        keyboardBuilder.hide();
        // Returning false lets the ScrollView still scroll with the touch.
        return false;
    }


    //控制键盘的显示与隐藏
    @Override
    public boolean onTouch( View v, MotionEvent event ) {

        //不使用安全键盘或控件不可获取焦点时，不弹出安全键盘.
        if( (keyboardType == -1) || !this.isFocusable() ) {
            if( this.isFocused() ) {
                //在重新获取焦点的时候，再次打开系统输入法.
                SoftInputUtils.showSoftInput( this );
            }
            // Returning false in each branch keeps the normal EditText touch handling, such as
            // cursor placement and focus.
            return false;
        }

        //安全键盘未显示时，弹出安全键盘
        if( keyboardBuilder != null && !keyboardBuilder.showing ) {
            // v is this field, since init registers the field as its own touch listener;
            // adjustScroll runs after show, once the keyboard is displayed.
            keyboardBuilder.show( (EditText) v, keyboardType );
            keyboardBuilder.adjustScroll();
        }


        return false;
    }


    @Override
    public void onFocusChange( View v, boolean hasFocus ) {

        //(keyboardType == -1)，则说明是用的安全键盘以外的键盘工作，此时，进行隐藏安全键盘工作.
        if( hasFocus ) {
            if( keyboardType == -1 ) {

                //隐藏键盘
                if( keyboardBuilder != null && keyboardBuilder.showing ) {
                    keyboardBuilder.hide();
                }

                //显示系统键盘
                Handler handler = new Handler();
                // Posting defers opening the system input until the current focus change has been
                // handled.
                handler.post( this::hideKeyboard );
            } else {
                // Losing focus falls through without hiding anything.
                if( keyboardBuilder != null ) {
                    keyboardBuilder.show( (EditText) v, keyboardType );
                    keyboardBuilder.adjustScroll();
                }
            }
        }
    }


    /**
     * Opens the system soft input for this field; onFocusChange posts this through a Handler.
     */
    final void hideKeyboard() {
        SoftInputUtils.showSoftInput( this );
    }
}
