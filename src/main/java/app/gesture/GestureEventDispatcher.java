package app.gesture;

import android.view.MotionEvent;

import app.event.SessionEvent;
import app.session.SessionListener;

/**
 * Fans gesture, page, selection, value and session events out to at most one listener of each
 * kind. An unset listener means the event is dropped with no error.
 */
public class GestureEventDispatcher {
    private DataListener dataListener;
    private ErrorListener errorListener;
    private FlingListener flingListener;
    private SessionListener sessionListener;
    private GestureHandler firstHandler;
    private GestureHandler secondHandler;
    private LongPressListener longPressListener;
    private PageListener pageListener;
    private ScrollListener scrollListener;
    private SelectionListener selectionListener;
    private ValueListener valueListener;

    public void dispatchSessionEvent(SessionEvent event) {
        // Every dispatch method reads the field into a local once, so a setter running between the
        // null check and the call cannot cause a NullPointerException.
        SessionListener listener = sessionListener;
        if (listener != null) {
            listener.dispatch(event);
        }
    }

    public void onPageSelected(int index) {
        PageListener listener = pageListener;
        if (listener != null) {
            listener.onPage(index);
        }
    }

    public void dispatchLongPress(MotionEvent event) {
        LongPressListener listener = longPressListener;
        if (listener != null) {
            listener.onLongPress(event);
        }
    }

    public void onSelectionChanged(int start, int end) {
        SelectionListener listener = selectionListener;
        if (listener != null) {
            listener.onRange(start, end);
        }
    }

    // Returns whether an error listener was there to take the error
    public boolean onError(int code, Throwable error) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onFailure(code, error);
            return true;
        }
        return false;
    }

    public void onValueChanged(int code, float delta) {
        ValueListener listener = valueListener;
        if (listener != null) {
            listener.onChange(code, delta);
        }
    }

    public void onScroll(int delta) {
        ScrollListener listener = scrollListener;
        if (listener != null) {
            listener.onMove(delta);
        }
    }

    /**
     * Returns false when no fling listener is set; otherwise returns the listener's own answer.
     */
    public boolean onFling(MotionEvent event) {
        FlingListener listener = flingListener;
        return listener != null && listener.onFling(event);
    }

    /**
     * May return null until setFirstHandler has been called.
     */
    public GestureHandler getFirstHandler() {
        return firstHandler;
    }

    public GestureHandler getSecondHandler() {
        return secondHandler;
    }

    /**
     * May return null until setDataListener has been called.
     */
    public DataListener getDataListener() {
        return dataListener;
    }

    /**
     * Passing null detaches the listener; later session events are then ignored.
     */
    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setFirstHandler(GestureHandler firstHandler) {
        this.firstHandler = firstHandler;
    }

    public void setSecondHandler(GestureHandler secondHandler) {
        this.secondHandler = secondHandler;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Passing null makes onFling return false from then on.
     */
    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }
}
