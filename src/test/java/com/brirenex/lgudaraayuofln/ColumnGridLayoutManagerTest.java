/*
 * Checks how ColumnGridLayoutManager sets its span count from the width of the RecyclerView it
 * lays out. It runs under Robolectric and starts from 3 as the constructor's argument. Each test
 * attaches a DetachingRecyclerView to an activity's FrameLayout and reads getSpanCount after
 * attaching, after reattaching, and after a measured layout.
 */
package com.brirenex.lgudaraayuofln;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

  /**
   * Measures with EXACTLY specs and lays the view out before it is ever attached, so the view
   * already has a width of `width` by 600 when it joins the window.
   */
  private DetachingRecyclerView laidOut(Activity activity, int width) {
    DetachingRecyclerView view = new DetachingRecyclerView(activity);
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, 600);
    return view;
  }

  @Test
  public void spanFollowsWidthAndSurvivesReattach() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    DetachingRecyclerView view = laidOut(activity, 1800);
    ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
    view.setLayoutManager(manager);

    // reference 1200 over 3 columns: a target of 400; 1800 wide is closest with 5
    root.addView(view, new FrameLayout.LayoutParams(1800, 600));
    assertEquals(5, manager.getSpanCount());

    // Removing and re-adding detaches and reattaches the same view; the span must stay 5 and not
    // fall back to the constructor's 3.
    root.removeView(view);
    root.addView(view, new FrameLayout.LayoutParams(1800, 600));
    assertEquals(5, manager.getSpanCount());
  }

  @Test
  public void spanIsComputedAgainAfterFirstLayout() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    DetachingRecyclerView view = new DetachingRecyclerView(activity);
    ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
    view.setLayoutManager(manager);

    root.addView(view, new FrameLayout.LayoutParams(1800, 600));
    // This view was never measured, so its width is 0 when attached and the span stays at 3.
    assertEquals(3, manager.getSpanCount());

    root.measure(View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1800, 600);
    // The global-layout callback is fired by hand, and the main looper is drained so that any work
    // it posts runs before the span is read.
    view.getViewTreeObserver().dispatchOnGlobalLayout();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(5, manager.getSpanCount());
  }
}
