// A small stand-in for the unserved image-slider library, written from this app's calls.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Shows one page of its adapter at a time, as the single child view, and can advance to the next
 * page (wrapping) on a timer.
 */
public class SliderView extends FrameLayout {

    private static final long CYCLE_MILLIS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                currentPage = (currentPage + 1) % adapter.getCount();
                showCurrentPage();
            }
            handler.postDelayed(this, CYCLE_MILLIS);
        }
    };

    private SliderViewAdapter<?> adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int currentPage;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        holder = null;
        currentPage = 0;
        adapter.attachTo(this);
        showCurrentPage();
    }

    /** Binds the current page (page 0 if it is out of range); shows nothing for an empty adapter. */
    void showCurrentPage() {
        int count = adapter.getCount();
        if (count == 0) {
            currentPage = 0;
            removeAllViews();
            return;
        }
        if (currentPage >= count) {
            currentPage = 0;
        }
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this);
        }
        bind(adapter, holder, currentPage);
        if (holder.itemView.getParent() != this) {
            removeAllViews();
            addView(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    private static <VH extends SliderViewAdapter.ViewHolder> void bind(
            SliderViewAdapter<VH> adapter, SliderViewAdapter.ViewHolder holder, int position) {
        adapter.onBindViewHolder((VH) holder, position);
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, CYCLE_MILLIS);
    }

    /** The stand-in draws no indicator. */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    /** The stand-in draws no page transition. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }
}
