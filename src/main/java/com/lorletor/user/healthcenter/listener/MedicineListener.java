/*
 * Turns the progress callback into an item-click callback by passing both positions unchanged to
 * onItemClick.
 */
package com.lorletor.user.healthcenter.listener;

public abstract class MedicineListener extends ProgressListener {

    public abstract void onItemClick(int parentPosition, int position);

    @Override
    public void onProgress(int parentPosition, int position) {
        onItemClick(parentPosition, position);
    }
}
