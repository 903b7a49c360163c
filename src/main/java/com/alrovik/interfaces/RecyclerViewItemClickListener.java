/*
 * Declares an item click callback that carries only the position and the item.
 */
package com.alrovik.interfaces;

public interface RecyclerViewItemClickListener {
    public void onItemClick(int position, Object item);
}
