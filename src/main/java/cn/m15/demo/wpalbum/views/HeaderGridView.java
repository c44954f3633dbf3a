/*
 * Lets one header view occupy the whole first row of a GridView. addHeaderView wraps the header in
 * a frame measured to the grid's inner width. setAdapter wraps the caller's adapter in
 * HeaderAdapter, which shifts every item position by the column count. Both rely on mNumColumns,
 * and the header must exist before the grid asks for position 0.
 */
package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可以添加头部的GridView
 * The header spans the whole first row. That row takes numColumns positions: the header, then
 * empty cells of the header's height. None of them is clickable, and the adapter's items follow
 * at position numColumns.
 */
public class HeaderGridView extends GridView {

    /**
     * The value last passed to setNumColumns; it is both the number of header cells and the offset
     * between grid and adapter positions. With 2 columns, grid position 2 is adapter item 0.
     */
    private int mNumColumns;
    private FrameLayout mHeaderView;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Also called by GridView's constructor with the layout's value, before this class's
        // fields are initialised, so mNumColumns has no initialiser.
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
    }

    /**
     * Call before setAdapter.
     */
    public void addHeaderView(View view) {
        mHeaderView = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The frame takes the grid's measured width minus list padding, so the header
                // spans all columns instead of one cell; its height is measured as the grid asks.
                int width = HeaderGridView.this.getMeasuredWidth() - getListPaddingLeft()
                        - getListPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        };
        mHeaderView.addView(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter passed in is wrapped, so getAdapter returns the wrapper, whose positions
        // include the header row.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged refreshes
            // the grid although the wrapper never notifies itself.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // With 2 columns and 5 items the grid has 7 positions: header, empty cell, then items
            // 0 to 4.
            return mNumColumns + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < mNumColumns ? null : mAdapter.getItem(position - mNumColumns);
        }

        @Override
        public long getItemId(int position) {
            return position < mNumColumns ? -1 : mAdapter.getItemId(position - mNumColumns);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // false because the header row's cells are disabled, which makes the grid ask
            // isEnabled per position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= mNumColumns && mAdapter.isEnabled(position - mNumColumns);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells need no type of their own: ITEM_VIEW_TYPE_HEADER_OR_FOOTER lies outside
            // the counted types, and such views are not kept for reuse.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into item cells.
            return position < mNumColumns ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - mNumColumns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= mNumColumns) {
                // convertView here can only be an item cell, since header cells are never
                // recycled.
                return mAdapter.getView(position - mNumColumns, convertView, parent);
            }
            if (position == 0) {
                return mHeaderView;
            }
            // GridView places the next row below the row's last cell, so the empty cells take
            // the height of the header, which is measured first.
            return new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Width is the cell width the grid offers; height copies the header's.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                            mHeaderView.getMeasuredHeight());
                }
            };
        }
    }
}
