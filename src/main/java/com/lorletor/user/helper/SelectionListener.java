/*
 * Single-method callback that reports a selection as an int item value.
 */
package com.lorletor.user.helper;

public interface SelectionListener {
    void onSelect(int item);
}
