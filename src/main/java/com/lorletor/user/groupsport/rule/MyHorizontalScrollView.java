/*
 * HorizontalScrollView that forwards each scroll change to a single listener, which Rule uses to
 * turn the offset into a ruler value.
 */
package com.lorletor.user.groupsport.rule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
  private HorizontalScrollViewListener scrollListener = null;

  public MyHorizontalScrollView(Context context) {
    super(context);
  }

  public MyHorizontalScrollView(
      Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MyHorizontalScrollView(Context context, AttributeSet attrs,
      int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setHorizontalScrollViewListener(
      HorizontalScrollViewListener scrollViewListener)
  {
    // Holds one listener; a new call replaces the previous one, and null stops forwarding.
    this.scrollListener = scrollViewListener;
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      // Runs after the superclass update and passes the new left offset in pixels as the float
      // argument.
      scrollListener.onHorizontalScroll(this, l, t, oldl, oldt);
    }
  }
}
