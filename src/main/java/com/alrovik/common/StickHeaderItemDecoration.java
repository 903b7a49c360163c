package com.alrovik.common;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the group the top item belongs to over the top of the list; the next
 * group's header pushes it up as it scrolls in.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderInterface listener;
    private View headerView;
    private int headerViewPosition = RecyclerView.NO_POSITION;

    public StickHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null)
            return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION)
            return;

        int headerPosition = listener.getHeaderPositionForItem(topChildPosition);
        if (!listener.isHeader(headerPosition))
            return;
        View currentHeader = getHeaderView(headerPosition, parent);
        fixLayoutSize(parent, currentHeader);

        View childInContact = getChildInContact(parent, currentHeader.getBottom(), headerPosition);
        if (childInContact != null && listener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
            return;
        }
        drawHeader(c, currentHeader);
    }

    /**
     * A header view bound to {@code headerPosition}: inflated anew when the header changes (a bind
     * may hide parts of the view), rebound on every draw so changed data shows.
     */
    private View getHeaderView(int headerPosition, RecyclerView parent) {
        if (headerView == null || headerViewPosition != headerPosition) {
            int layoutResId = listener.getHeaderLayout(headerPosition);
            headerView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            headerViewPosition = headerPosition;
        }
        listener.bindHeaderData(headerView, headerPosition);
        return headerView;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPosition) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == currentHeaderPosition || childPosition == RecyclerView.NO_POSITION)
                continue;
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint)
                    return child;
                break;
            }
        }
        return null;
    }

    /** Measures and lays out the detached header view at the list's width. */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface StickyHeaderInterface {

        /** Adapter position of the header of the group {@code itemPosition} belongs to. */
        int getHeaderPositionForItem(int itemPosition);

        /** Layout resource of the header at {@code headerPosition}. */
        int getHeaderLayout(int headerPosition);

        /** Fills {@code header} with the data of the header at {@code headerPosition}. */
        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
