/*
 * Declares an item click callback that carries the clicked view, its position and the item.
 */
package com.alrovik.interfaces;

import android.view.View;

public interface RecyclerItemViewClickListener {
    public void onItemClick(View view, int position, Object item);
}
