/*
 * An EditText that takes no input from touch and switches the soft keyboard opposite to focus.
 * Touch events are consumed without reaching the superclass. Gaining focus hides the keyboard, and
 * losing focus asks for it to be shown.
 */
package com.sa.isecurity.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class NoKeyboardEditText extends EditText {
    /**
     * Kept from the constructor to look up INPUT_METHOD_SERVICE on every focus change.
     */
    private Context context;

    public NoKeyboardEditText(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.TextView#setHighlightColor(int)
     */
    @Override
    public void setHighlightColor(int color) {
        super.setHighlightColor(color);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.TextView#getDefaultEditable()
     */
    @Override
    public boolean getDefaultEditable() {
        // Returns false, whereas EditText itself reports an editable buffer by default.
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.TextView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true without calling super swallows every touch, so taps neither move the
        // cursor, select text nor request focus through touch.
        return true;
    }

    @SuppressWarnings("unused")
    @Override
    public void onFocusChanged(boolean focusmode, int direction,
                                  Rect previouslyFocusedRect) {
        // The superclass handles focus first, and only then is the keyboard toggled.
        super.onFocusChanged(focusmode, direction, previouslyFocusedRect);
        if (focusmode) {
            /* Another implementation of hiding keyboard */
            InputMethodManager in = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using this view's window token, with flags 0.
            in.hideSoftInputFromWindow(this.getWindowToken(), 0);
        } else {
            InputMethodManager in = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            in.showSoftInput(this, 0);
        }
    }

}
