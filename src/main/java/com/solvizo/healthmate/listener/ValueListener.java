/*
 * Single callback that receives a changed integer value.
 */
package com.solvizo.healthmate.listener;

public interface ValueListener {

    void onValueChanged(int value);

}
