/*
 * Listener with two onRearrange overloads: two positions, or a flag and index.
 */
package com.alleno.ui.dragablegrid;

public interface OnRearrangeListener {

    void onRearrange(int oldPosition, int newPosition);


    void onRearrange(boolean isDropCell, int dragIndex);
}
