/*
 * Shows tabs in a LinearLayout that fills the scroll view, and paints an underline, dividers and a
 * sliding indicator itself in onDraw. setViewPager builds one equal-width TextView per adapter
 * page. It also registers a listener that records the scroll position and offset for drawing, and
 * restyles the tabs when a page is selected. setViewPager must be called once the pager has its
 * adapter. It must also come before the tab style setters, because they restyle through
 * updateTabStyles, which reads the pager.
 */
package com.beldedex.ottt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs bound to a ViewPager: one tab per page, titled by the adapter's page titles. The
 * selected tab gets its own text and background colour, and an indicator under it follows the
 * pager as it scrolls. Sizes given to the setters are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The page at the left edge of the current scroll; currentOffset is the fraction from 0 to 1
     * toward the next page, and onDraw slides the indicator by both.
     */
    private int currentPosition;
    private float currentOffset;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerWidth;
    private int selectedTabBackground;
    private int tabBackground;
    private int selectedTextColor = 0xFF000000;
    private int textColor = 0xFF666666;
    private int textSize;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the container when the tabs need less than the strip's
        // width, so the weighted tabs share the full width.
        setFillViewport(true);
        // Drawing is turned on so that onDraw runs for this scroll view and the lines and
        // indicator get painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults are converted from dp and sp to pixels: at density 2 the indicator is 6 px tall
        // and the tab padding 24 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                // Only a redraw is requested here, because onDraw reads the new offset and the tab
                // text does not change mid-scroll.
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Selection restyles the tab text and backgrounds.
                updateTabStyles();
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // Old tabs are removed first, so binding again does not add a second set.
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index for the click handler, which moves the pager to this tab's
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts from the pager's current page, so the indicator is placed correctly before any
        // scroll happens.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The highlighted tab follows the pager's selected page, not currentPosition, so a
            // scroll in progress does not change which tab is highlighted.
            boolean selected = i == pager.getCurrentItem();
            // Padding and text size are set again on each call, so the setters' new values reach
            // tabs that already exist.
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setBackgroundColor(selected ? selectedTabBackground : tabBackground);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // There are no tabs before setViewPager, so there is nothing to draw and no child to look
        // up.
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the container's whole width along the bottom edge.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The last tab has no next tab, so there the indicator stays on its own tab.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // With tab 0 spanning 0 to 100 px, tab 1 spanning 100 to 200 px and an offset of 0.25,
            // the indicator runs from 25 to 125 px.
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, so 4 tabs get 3 dividers.
        for (int i = 0; i < count - 1; i++) {
            int x = tabsContainer.getChildAt(i).getRight();
            // Dividers cover the middle half of the height: with a height of 48 px they run from
            // 12 to 36 px.
            canvas.drawRect(x, height / 4, x + dividerWidth, height - height / 4, paint);
        }
    }

    public void setTabBackground(int selectedColor, int color) {
        selectedTabBackground = selectedColor;
        tabBackground = color;
        // Restyling reads the pager, so this and the other restyling setters need setViewPager to
        // have run first.
        updateTabStyles();
    }

    public void setTabTextColor(int selectedColor, int color) {
        selectedTextColor = selectedColor;
        textColor = color;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        // Only a redraw is needed, because the indicator, underline and divider values are read in
        // onDraw.
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }
}
