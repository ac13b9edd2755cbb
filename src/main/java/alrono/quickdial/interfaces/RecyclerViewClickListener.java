package alrono.quickdial.interfaces;

import android.view.View;

/**
 * The interface Recycler view click listener.
 */
public interface RecyclerViewClickListener {
    /**
     * Recycler view list clicked.
     *
     * @param v        the v
     * @param position the position
     */
    void recyclerViewListClicked(View v, int position);
}
