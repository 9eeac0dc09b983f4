package com.ralveto.lexicast.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Reports the soft keyboard showing or hiding by watching for changes in its own height.
 */
public class ResizingRelativeLayout extends RelativeLayout {

    public interface ResizingKeyboardListener {
        public void onKeyboardDown();
        public void onKeyboardUp();
    }

    private ResizingKeyboardListener listener;

    public ResizingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResizingRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ResizingRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming spec height is compared with the height from the last layout. Before the
        // first layout getHeight() is 0, so any positive height reports onKeyboardDown.
        final int newHeight = View.MeasureSpec.getSize(heightMeasureSpec); // We can retrieve the new height
        final int currentHeight = this.getHeight();
        // Growing height means the keyboard was hidden, shrinking means it was shown
        if (listener != null) {
            // An unchanged height reports nothing, so a plain re-measure leaves the keyboard state
            // as it was.
            if (newHeight > currentHeight) {
                listener.onKeyboardDown();
            } else if (newHeight < currentHeight) {
                listener.onKeyboardUp();
            }
        }
        // The listener is called before the superclass measures.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passing null stops all notifications.
     */
    public void setOnKeyboardListener(ResizingKeyboardListener listener) {
        this.listener = listener;
    }

}
