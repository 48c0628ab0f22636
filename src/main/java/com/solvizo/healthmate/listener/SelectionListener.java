/*
 * Four callbacks that report item positions: a single index, a start and end range, a removal and
 * a move.
 */
package com.solvizo.healthmate.listener;

public interface SelectionListener {

    void onItemSelected(int index);

    void onRangeSelected(int start, int end);

    void onItemRemoved(int index);

    void onItemMoved(int index);
}
