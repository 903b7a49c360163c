/*
 * Builds a step indicator as a compound view. It reads activeItem, showText and totalItems from
 * XML attributes, inflates a layout holding a RecyclerView, and feeds it an
 * IndicatorRecyclerAdapter backed by the texts list. Placeholder names fill the list at creation.
 * setTexts, setCurrentItem and setShowText update state and then call the overridden invalidate,
 * which rebuilds a GridLayoutManager with one column per item and pushes the values into the
 * adapter.
 */
package com.alrovik.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;

import java.util.ArrayList;

public class IndicatorView extends LinearLayout {

    private RecyclerView rvIndicator;
    private IndicatorRecyclerAdapter adapter;
    /**
     * Holds the count of reached steps handed to the adapter; initViews caps it at totalItems.
     */
    private int activeItem = 2;
    private boolean showText;
    private int totalItems = 3;
    private ArrayList<String> texts = new ArrayList<>();
    LinearLayout layout = null;

    public IndicatorView(Context context) {
        super(context);
        initViews(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Reads attributes by their position in the styleable array, with defaults of 2, true and
        // 3.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView, 0, 0);
        activeItem = ta.getInt(0, 2);
        showText = ta.getBoolean(1, true);
        totalItems = ta.getInt(2, 3);

        // Clamps the value so the adapter never marks more items than exist; for example, 5 with 3
        // items becomes 3.
        if (activeItem > totalItems) {
            activeItem = totalItems;
        }

        // Calling inflate with this as the root and attachToRoot true returns the root itself, so
        // the cast to LinearLayout holds.
        layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.indicator_view, this, true);

        rvIndicator = layout.findViewById(R.id.rvIndicators);
        adapter = new IndicatorRecyclerAdapter(texts);
        rvIndicator.setAdapter(adapter);

        // Each addItem call appends "Name n" and resets the grid span to the new size. After the
        // loop the list holds totalItems placeholder names.
        for (int i = 1; i <= totalItems; i++) {
            addItem();
        }

        adapter.activePosition = activeItem;
        adapter.notifyDataSetChanged();

        ta.recycle();
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Sets the span count to totalItems so every item takes an equal share of the row width.
        // setTexts updates totalItems first, so the grid matches the new list.
        rvIndicator.setLayoutManager(new GridLayoutManager(getContext(), totalItems));

        adapter.activePosition = activeItem;
        adapter.showText = showText;
        adapter.notifyDataSetChanged();
    }

    public void setTexts(ArrayList<String> texts) {
        this.texts.clear();
        this.texts.addAll(texts);
        this.totalItems = this.texts.size();
        invalidate();
    }

    public void setCurrentItem(int activeItem) {
        this.activeItem = activeItem;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    private void addItem() {
        texts.add("Name " + (texts.size() + 1));
        rvIndicator.setLayoutManager(new GridLayoutManager(getContext(), texts.size()));
        adapter.notifyDataSetChanged();
    }

    private void removeItem() {
        // When every item is reached and the last one is removed, the count drops by one so it
        // never exceeds the new size.
        if (adapter.activePosition == texts.size()) {
            adapter.activePosition--;
        }
        texts.remove(texts.size() - 1);
        rvIndicator.setLayoutManager(new GridLayoutManager(getContext(), texts.size()));
        adapter.notifyDataSetChanged();
    }

    private void selectNext() {
        // Lets activePosition reach texts.size(), which marks every item as reached.
        if (adapter.activePosition < texts.size()) {
            adapter.activePosition++;
            adapter.notifyDataSetChanged();
        }
    }

    private void selectPrev() {
        if (adapter.activePosition > 0) {
            adapter.activePosition--;
            adapter.notifyDataSetChanged();
        }
    }
}
