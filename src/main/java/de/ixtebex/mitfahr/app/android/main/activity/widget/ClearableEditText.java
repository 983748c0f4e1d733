/*
 * Shows a trailing compound drawable while the field holds text and treats an ACTION_UP inside
 * that drawable's horizontal band as a tap on it. Every constructor calls init, which loads the
 * icon and registers a text watcher that refreshes the icon on every change. updateClearIcon swaps
 * only the end slot and leaves the other three compound drawables untouched. clearText empties the
 * text, which through the watcher also removes the icon, and then calls the listener if one is
 * set.
 */
package de.ixtebex.mitfahr.app.android.main.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import de.ixtebex.mitfahr.app.android.main.R;

/**
 * Auto-complete field with a clear icon at its end while it holds text. Tapping the icon empties
 * the field and tells the listener.
 */
public class ClearableEditText extends AutoCompleteTextView {

    public interface Listener {
        void didClearText();
    }

    private Listener listener;
    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = getContext().getResources().getDrawable(R.drawable.ic_clear);
        // setCompoundDrawables draws nothing without bounds, unlike the variant that uses
        // intrinsic bounds. Setting the intrinsic size keeps the icon at its natural dimensions.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // This runs once here because text the superclass constructor set before the watcher
        // existed fires no callback.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Null text and zero-length text both count as empty and hide the icon.
        boolean hasText = getText() != null && getText().length() > 0;
        // Index 2 is the right-hand end slot; the left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], hasText ? clearIcon : null, drawables[3]);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void closeDropDown() {
        dismissDropDown();
    }

    /**
     * Empties the field, as a tap on the clear icon does.
     */
    public void clearText() {
        setText("");
        if (listener != null) {
            listener.didClearText();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, a width of 400 with right padding 16 and a 48-wide icon gives a hit zone
        // for x above 336. The null check on slot 2 makes an empty field ignore taps in that zone.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            clearText();
            // Returning true consumes the event, so the superclass never sees this ACTION_UP.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
