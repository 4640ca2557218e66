/*
 * A RecyclerView that, once detached from its window, swaps its adapter for null, so the adapter
 * is released and the existing item views are removed and recycled.
 */
package com.brirenex.lgudaraayuofln;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

  public DetachingRecyclerView(Context context) {
    super(context);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Drops the adapter once the view leaves the window.
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The true flag asks swapAdapter to remove and recycle the current views rather than keep them
    // for a new adapter.
    swapAdapter(null, true);
  }
}
