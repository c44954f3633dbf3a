/*
 * Extends ListView with a footer row that drives page-by-page loading. The list listens to its own
 * scroll events. When the last visible row comes within mBottomOffset rows of the end, it marks
 * itself loading, shows the footer and calls OnLoadNextListener.onLoadNextStart. The owner reports
 * back through onLoadNextSuccess, onLoadNextFailed or setHasNext. A failure puts the footer into a
 * retry state that pauses automatic loading until the user scrolls away or taps it, and once there
 * is no next page the footer is removed. Scroll events are forwarded to an optional
 * DelegateOnScrollListener.
 */
package cn.m15.demo.wpalbum.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

/**
 * 可以加载下一页的listview
 */
public class LoadNextListView extends ListView implements AbsListView.OnScrollListener {
    private View mLoadNextFooter;
    private TextView mFooterTv;
    private View mLoadingPb;

    private boolean mHasNext = true; // 是否还有下一页
    private boolean mIsLoading; // 是否正在加载下一页
    /**
     * Counts the footer too, since the footer is part of totalItemCount.
     */
    private int mBottomOffset = 2; // 距离底部多少开始加载
    private boolean mFirstHint; // 第一次提示无下一页
    /**
     * When false, onScroll never starts a load and setLoadNextEnable keeps the footer out of the
     * list.
     */
    private boolean mLoadNextEnable = true;
    private OnLoadNextListener mOnLoadNextListener;
    private DelegateOnScrollListener mDelegateOnScrollListener;
    private boolean mLoadFailed; // 是否加载失败，如果是失败的状态，有很明显的提示，否则不加载，应该再次提示用户是否要加载

    public LoadNextListView(Context context) {
        super(context);
        init();
    }

    public LoadNextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadNextListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadNextListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The list is its own scroll listener. Calling setOnScrollListener from outside would
        // replace it and stop paging, so other code should use setDelegateOnScrollListener.
        this.setOnScrollListener(this);
        mLoadNextFooter = LayoutInflater.from(getContext()).inflate(R.layout.item_load_next_footer, this, false);
        mLoadingPb = mLoadNextFooter.findViewById(R.id.progressbar);
        mFooterTv = mLoadNextFooter.findViewById(R.id.tv_footer);

        // Hidden until a load starts or fails, but still counted as a row once added.
        mLoadNextFooter.setVisibility(View.GONE);
        // A tap on the retry hint retries at once, which a list too short to scroll needs.
        mLoadNextFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mLoadFailed) {
                    clearLoadFailed();
                    onLoadNextStart();
                }
            }
        });
        this.addFooterView(mLoadNextFooter);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (mDelegateOnScrollListener != null) {
            mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Example: 20 albums plus the footer give totalItemCount 21. With firstVisibleItem 15 and
        // 4 rows visible, 15 + 4 + 2 = 21 reaches 21 and the next page starts.
        if (mLoadNextEnable && firstVisibleItem >= 0 && totalItemCount > 0 &&
                (firstVisibleItem + visibleItemCount + mBottomOffset >= totalItemCount)) {

            // Returning here also skips the delegate's onScroll for this event.
            if (mLoadFailed) {
                // 当前是加载失败的状态，不再继续请求，有提示用户再试一次
                return;
            }

            // mIsLoading keeps repeated scroll events from starting a second request for the same
            // page. mFirstHint makes the footer removal happen only once.
            if (mHasNext && !mIsLoading) {
                onLoadNextStart();
            } else if (!mHasNext && !mFirstHint) {
                onNoNext();
            }
        } else if (firstVisibleItem + visibleItemCount + mBottomOffset < totalItemCount) {
            // 用户离开底部，重置加载失败状态
            if (mLoadFailed) {
                clearLoadFailed();
            }
        }

        if (mDelegateOnScrollListener != null) {
            mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    // Leaves the failed state: the footer shows its spinner and loading text again.
    private void clearLoadFailed() {
        mLoadFailed = false;
        mLoadingPb.setVisibility(View.VISIBLE);
        mFooterTv.setText(R.string.wpa_load_next_page);
    }

    /**
     * The loading flag is set before calling out, so scroll events during the owner's request
     * start nothing.
     */
    private void onLoadNextStart() {
        mIsLoading = true;
        mLoadNextFooter.setVisibility(View.VISIBLE);
        if (mOnLoadNextListener != null) {
            mOnLoadNextListener.onLoadNextStart();
        }
    }

    /**
     * Resets the list to its idle state before the owner's callback runs.
     */
    public void onLoadNextSuccess() {
        mIsLoading = false;
        mLoadNextFooter.setVisibility(View.GONE);
        if (mOnLoadNextListener != null) {
            mOnLoadNextListener.onLoadNextSuccess();
        }
    }

    public void onLoadNextFailed() {
        // The failed state blocks automatic retries until the user leaves the bottom or taps the
        // footer. The footer is shown with the error text, also for a first page that the list
        // did not start.
        mLoadFailed = true;
        mIsLoading = false;
        mLoadNextFooter.setVisibility(View.VISIBLE);
        mLoadingPb.setVisibility(View.GONE);
        mFooterTv.setText(R.string.wpa_error_request_hint);
    }

    /**
     * Removing the footer also lowers totalItemCount by one, and mFirstHint stops later scrolls
     * from repeating this.
     */
    private void onNoNext() {
        mFirstHint = true;
        removeFooterView(mLoadNextFooter);
    }

    /**
     * setHasNext(true) only changes the flag and does not put back a footer that onNoNext removed.
     */
    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
        if(!hasNext)
            onNoNext();
    }

    public void setLoadNextEnable(boolean enable) {
        mLoadNextEnable = enable;
        if (mLoadNextFooter != null) {
            // Enabling puts back a footer that an earlier disable removed, never a second one.
            removeFooterView(mLoadNextFooter);
            if (enable) {
                addFooterView(mLoadNextFooter);
            }
        }
    }

    /**
     * Implemented by the owner. onLoadNextStart must begin a request, and onLoadNextSuccess is the
     * list's echo of its own onLoadNextSuccess, called after the footer is hidden.
     */
    public interface OnLoadNextListener {
        void onLoadNextStart();
        void onLoadNextSuccess();
    }

    public void setOnLoadNextListener(final OnLoadNextListener onLoadNextListener) {
        mOnLoadNextListener = onLoadNextListener;
    }


    public void setDelegateOnScrollListener(final DelegateOnScrollListener delegateOnScrollListener) {
        mDelegateOnScrollListener = delegateOnScrollListener;
    }

    /**
     * Receives every scroll event the list sees, except those cut short while the list is in the
     * failed state near the bottom.
     */
    public interface DelegateOnScrollListener {
        void onScrollStateChanged(final AbsListView absListView, final int scrollState);
        void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount);
    }
}
