/*
 * Stand-in for the auto image slider's view (package com.smarteist.autoimageslider), which no
 * registry serves: a horizontal scroll of pages, one per adapter item and each as wide as the
 * slider, made by the adapter's onCreateViewHolder and bound by its onBindViewHolder. No auto
 * sliding and no page indicator.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SliderView extends FrameLayout {

    private final LinearLayout pages;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(pages, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pages.removeAllViews();
        addPages(adapter);
    }

    private <VH extends SliderViewAdapter.ViewHolder> void addPages(SliderViewAdapter<VH> adapter) {
        for (int position = 0; position < adapter.getCount(); position++) {
            VH viewHolder = adapter.onCreateViewHolder(pages);
            adapter.onBindViewHolder(viewHolder, position);
            pages.addView(viewHolder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page takes the slider's width before the pages are measured.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            page.getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
