/*
 * An edit text that always shows a search icon on the left and shows a clear icon on the right
 * only while it has focus and holds text. Each constructor loads both icons. Focus and text
 * changes recompute visibility through setClearIconVisible, and a touch release inside the clear
 * icon's strip empties the text, which in turn hides the icon through onTextChanged.
 */
package com.brivono.aprotect.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.brivono.aprotect.R;

public class EditText_Clear extends AppCompatEditText {

    public Drawable clearIcon;
    public Drawable searchIcon;
    /**
     * Records whether the last touch release hit the clear icon; rewritten on every ACTION_UP.
     */
    public boolean clearTouched = false;

    public EditText_Clear(Context context) {
        super(context);
        loadIcons();
    }

    public EditText_Clear(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcons();
    }

    public EditText_Clear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadIcons();
    }

    public final void loadIcons() {
        this.clearIcon = getResources().getDrawable(R.mipmap.icon_clear);
        this.searchIcon = getResources().getDrawable(R.mipmap.icon_search);
        // Only the search icon is set at first, so the clear icon stays hidden until focus and
        // text are both present.
        this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);    // 当控件处于焦点且输入内容有长度时，设置清除图片显示
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(hasFocus() && (text.length() > 0));  //当输入内容超过0个字符时，设置清除图片显示，否则隐藏
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // While the clear icon shows, the hit strip is its width ending at the right padding
                // edge, at any height: width 500, paddingRight 20, icon 40 gives x from 440 to 480.
                if (getCompoundDrawables()[2] != null
                        && event.getX() <= (getWidth() - getPaddingRight())
                        && event.getX() >= (getWidth() - getPaddingRight()  // 清除图标的区域
                        - clearIcon.getBounds().width())) {
                    // Emptying the text fires onTextChanged with length 0, which removes the clear
                    // icon.
                    this.setText("");
                    clearTouched = true;
                } else {
                    clearTouched = false;
                }
                break;
        }

        // The event always reaches the superclass, so cursor placement and focus handling still
        // run after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * @param visible 是否显示清除当前输入内容按钮
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Intrinsic bounds give clearIcon the bounds whose width the touch test in onTouchEvent
        // uses for the hit strip.
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, right, null);
    }
}
