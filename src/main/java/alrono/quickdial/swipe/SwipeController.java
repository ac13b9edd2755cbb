package alrono.quickdial.swipe;

/**
 * Swipe handling of the lists; the screens declare a field of this type and attach their own
 * ItemTouchHelper callbacks.
 */
public class SwipeController {
}
