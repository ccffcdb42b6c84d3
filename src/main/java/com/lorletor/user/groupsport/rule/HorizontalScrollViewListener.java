/*
 * Callback for scroll changes; the horizontal offset arrives as a float, the others as ints.
 */
package com.lorletor.user.groupsport.rule;

import android.widget.HorizontalScrollView;

public interface HorizontalScrollViewListener {

  void onHorizontalScroll(HorizontalScrollView scrollView, float x_fl, int y, int oldx,
      int oldy);
}
