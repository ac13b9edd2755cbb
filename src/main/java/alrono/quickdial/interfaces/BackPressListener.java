package alrono.quickdial.interfaces;

/**
 * The interface Back press listener.
 */
public interface BackPressListener {
    /**
     * Back pressed.
     */
    void backPressed();
}
