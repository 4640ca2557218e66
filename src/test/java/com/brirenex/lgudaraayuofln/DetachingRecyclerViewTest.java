/*
 * Checks that DetachingRecyclerView gives up its adapter once it leaves the window. A two-item
 * adapter is set, the view is attached to an activity's root, and after removeView getAdapter must
 * return null.
 */
package com.brirenex.lgudaraayuofln;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetachingRecyclerViewTest {

  @Test
  public void dropsAdapterWhenDetached() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    DetachingRecyclerView view = new DetachingRecyclerView(activity);
    view.setLayoutManager(new LinearLayoutManager(activity));
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
        new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
          @Override
          public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
          }

          @Override
          public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          }

          @Override
          public int getItemCount() {
            return 2;
          }
        };
    view.setAdapter(adapter);
    root.addView(view);
    // While attached, the view must still hold the very adapter instance that was set.
    assertSame(adapter, view.getAdapter());

    root.removeView(view);
    assertNull(view.getAdapter());
  }
}
