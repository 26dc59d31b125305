/*
 * Adds a tappable action icon at the right end of an AppCompatEditText. Every constructor runs
 * init, which puts the platform share icon in the right compound-drawable slot only when the
 * layout left that slot empty. onTouchEvent treats a finger lift inside the icon's strip as a tap
 * on the icon: it notifies the listener given to setListener and consumes the event, and every
 * other touch goes to the normal text-field handling.
 */
package ru.meltavan.customerclient.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Поле ввода с иконкой действия справа. The icon is the layout's drawableEnd/drawableRight, or a
 * plain share icon when the layout sets none; a tap on it calls Listener.didAction().
 */
public class EditTextWithActionIcon extends AppCompatEditText {

    public interface Listener {
        void didAction();
    }

    private Listener mListener;

    public EditTextWithActionIcon(Context context) {
        super(context);
        init();
    }

    public EditTextWithActionIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithActionIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 2 is the right slot. The
     * intrinsic-bounds setter gives the icon the width that onTouchEvent measures.
     */
    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] == null) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                    ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_share), drawables[3]);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable icon = getCompoundDrawables()[2];
        // Hit strip example: width 400, right padding 16 and icon width 48 give x >= 336. Only
        // ACTION_UP is checked, so down and move events fall through to the text field.
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
            if (mListener != null) mListener.didAction();
            // The event is consumed even with no listener, so a lift on the icon never moves the
            // cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
