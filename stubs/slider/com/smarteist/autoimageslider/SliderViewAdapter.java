// A small stand-in for the unserved image-slider library, written from this app's calls.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/** Supplies the pages of a SliderView: one holder is created and bound to each page shown. */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private SliderView sliderView;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    /** Makes the attached SliderView show its current page again with the new data. */
    public void notifyDataSetChanged() {
        if (sliderView != null) {
            sliderView.showCurrentPage();
        }
    }

    void attachTo(SliderView view) {
        sliderView = view;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
