/*
 * Swipe button states: no buttons shown, left buttons shown, or right buttons shown.
 */
package alrono.quickdial.swipe;

enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
