/*
 * Picks a GridLayoutManager column count that, on adaptive layouts, brings the column width
 * closest to a reference width divided by the default count, and recomputes it on each attach to a
 * RecyclerView. The first span count set is kept as the default. computeSpanCount needs the
 * attached view's width, so when the view has not been measured it returns the default and
 * registers a one-time layout listener that repeats the computation once a width exists. Detaching
 * clears the view reference, so later computations fall back to the default.
 */
package com.brirenex.lgudaraayuofln;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int spanCount;
    /**
     * Weak, so the manager does not keep a detached RecyclerView reachable; it is empty until the
     * first attach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        } else if (recyclerView.getWidth() == 0) {
            // Not laid out yet: recompute once the width is known
            SpanCountListener listener = new SpanCountListener(recyclerView);
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(listener);
            return defaultSpanCount;
        } else {
            Context context = recyclerView.getContext();
            if (DisplayHelper.isAdaptiveLayout(context)) {
                int width = recyclerView.getWidth();
                // The target is the column width the default count gives on the reference width;
                // counts from the default up to default + 8 are tried against it.
                int columnWidth = DisplayHelper.getReferenceWidth(context) / defaultSpanCount;
                int bestDiff = Integer.MAX_VALUE;
                int nextSpanCount = defaultSpanCount;
                int lastDiff = Integer.MAX_VALUE;

                for (int spanVal = 0; spanVal < 9; ++spanVal) {
                    int spanCount = defaultSpanCount + spanVal;
                    int boundColumnWidth = width / spanCount;

                    // moving toward columnWidth, get that spanCount as long as the diff gets smaller.
                    // and return the best spanCount once the diff starts growing.
                    int diff = Math.abs(boundColumnWidth - columnWidth);
                    // Example: width 1080, reference 720 and default 2 give a target of 360. Count
                    // 2 yields 540 (diff 180), count 3 yields 360 (diff 0, best), and count 4
                    // yields 270 (diff 90, above the previous 0), so 3 is returned.
                    if (diff < bestDiff) {
                        nextSpanCount = spanCount;
                        bestDiff = diff;
                    } else if (diff > lastDiff) {
                        return nextSpanCount;
                    }
                    lastDiff = diff;
                }

                return nextSpanCount;
            }

            return defaultSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerViewRef = new WeakReference<>(recyclerView);
        // Starts from the recorded default rather than the current count, so repeated attaches do
        // not build on an earlier adjusted value.
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        // Until the next attach, computeSpanCount returns the default unchanged.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Records the first count as the default for every computation. The superclass
        // constructor calls this override, and the field has no initializer, so that first value
        // is kept.
        if (this.spanCount == 0) {
            this.spanCount = spanCount;
        }
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself before recomputing, so it acts on a single layout pass.
            RecyclerView recyclerView = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager)this.recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }
}
