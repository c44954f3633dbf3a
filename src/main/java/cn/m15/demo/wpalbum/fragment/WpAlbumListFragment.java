/*
 * Shows a paged list of albums fetched by GetAlbumsRequest and, when a row is tapped, passes that
 * album's package name to AppUtil.gotoDownloadApk. The fragment requests page mNextPage and
 * appends each non-empty result to mAlbumList, which AlbumListAdapter displays. LoadNextListView
 * decides when the next page is needed and calls onLoadNextStart. Its onLoadNextSuccess callback
 * advances mNextPage. A progress bar covers the list until the first page succeeds, fails or is
 * restored. mAlbumList and mNextPage are saved and restored together, and the latest request is
 * cancelled when the view is destroyed.
 */
package cn.m15.demo.wpalbum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.api.GetAlbumsRequest;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.gau.go.weatherex.systemwidgetskin.simple.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Serves as result and error listener for its own requests and as the list's load-next listener,
 * so all paging state stays in this fragment.
 */
public class WpAlbumListFragment extends Fragment implements ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>>,
        ParseJsonResponseListener.ApiErrorListener, LoadNextListView.OnLoadNextListener {

    private static final String KEY_ALBUMS = "albums";
    private static final String KEY_NEXT_PAGE = "next_page";

    /**
     * Albums from every page loaded so far, in arrival order; after setData the adapter holds this
     * same list object.
     */
    private ArrayList<WpAlbum> mAlbumList;
    private GetAlbumsRequest mGetAlbumsRequest;

    private LoadNextListView mListView;

    private AlbumListAdapter mListAdapter;
    private ProgressBar mProgressBar;

    /**
     * Index of the page the next request asks for. It starts at 0 and grows by one only after a
     * page that brought albums. While it is 0 no page has been shown yet, which
     * showListOnFirstPage relies on.
     */
    private int mNextPage = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_album_list, container, false);

        // Each new view gets a fresh list from the first page, and any restored albums and their
        // page count are copied in below.
        mAlbumList = new ArrayList<>();
        mNextPage = 0;

        mProgressBar = ViewUtil.findViewById(contentView, R.id.progress_bar);
        mListView = ViewUtil.findViewById(contentView, R.id.rv_album);
        // The list stays hidden behind the progress bar until the first page succeeds, fails or is
        // restored.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListAdapter = new AlbumListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnLoadNextListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // 点击底部加载栏时 position 超出数据范围
                WpAlbum wpAlbum = position < mListAdapter.getCount() ? mListAdapter.getItem(position) : null;
                // Albums with no package name do nothing when tapped.
                if (wpAlbum != null && !TextUtils.isEmpty(wpAlbum.mPackageName)) {
                    AppUtil.gotoDownloadApk(getActivity(), wpAlbum.mPackageName);
                }
            }
        });

        // A fresh fragment starts at page 0. Restored state with albums skips the network and
        // shows them directly, while a restored empty or absent list fetches page 0 again.
        if (savedInstanceState == null) {
            requestGetAlbums();
        } else {
            ArrayList<WpAlbum> parcelableArrayList = savedInstanceState.getParcelableArrayList(KEY_ALBUMS);
            if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
                mAlbumList.addAll(parcelableArrayList);
                // Example: three restored pages leave mNextPage at 3, so the next load asks for
                // page 3.
                mNextPage = savedInstanceState.getInt(KEY_NEXT_PAGE);
                mListAdapter.setData(mAlbumList);

                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                requestGetAlbums();
            }
        }

        return contentView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_ALBUMS, mAlbumList);
        // The page count goes with the list, so the next request continues after the last page.
        outState.putInt(KEY_NEXT_PAGE, mNextPage);
    }

    /**
     * Builds a new request for each page, with this fragment as both result and error listener.
     * The field keeps only the latest request, which is the one cancelRequest stops.
     */
    private void requestGetAlbums() {
        mGetAlbumsRequest = new GetAlbumsRequest(getActivity(), this, this);
        mGetAlbumsRequest.setRequestParams(mNextPage).execute();
    }

    @Override
    public void onResult(final ArrayList<WpAlbum> wpAlbums) {
        // Results that arrive after the activity is no longer available are dropped, so no view is
        // touched then.
        if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
            if (wpAlbums != null && !wpAlbums.isEmpty()) {
                // The same list is passed to setData again, which mainly triggers
                // notifyDataSetChanged. mListView.onLoadNextSuccess then calls back
                // onLoadNextSuccess below, which advances the page.
                mAlbumList.addAll(wpAlbums);
                mListAdapter.setData(mAlbumList);
                mListView.onLoadNextSuccess();
            } else {
                // A null or empty page ends paging. The footer is removed and no further requests
                // start. An empty first page still swaps the progress bar for the (empty) list.
                showListOnFirstPage();
                mListView.setHasNext(false);
            }
        }
    }

    @Override
    public void onError(final String tag, final ApiError apiError) {
        if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
            // A failed first page swaps the progress bar for the list, so its retry hint is seen.
            showListOnFirstPage();
            // The footer stays up with a retry hint. The next attempt starts when the user taps it,
            // or scrolls away and back.
            mListView.onLoadNextFailed();
        }
    }

    /**
     * Called by the list when it nears the bottom or when the retry footer is tapped; asks for
     * page mNextPage.
     */
    @Override
    public void onLoadNextStart() {
        requestGetAlbums();
    }

    /**
     * Reached only through mListView.onLoadNextSuccess after a non-empty page. Example: the first
     * page arrives with mNextPage 0, the progress bar is swapped for the list, and mNextPage
     * becomes 1 for the next request.
     */
    @Override
    public void onLoadNextSuccess() {
        showListOnFirstPage();
        mNextPage++;
    }

    /**
     * Acts only while mNextPage is 0, so results and errors for later pages leave visibility
     * alone.
     */
    private void showListOnFirstPage() {
        if (mNextPage == 0) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the latest request before the view it fills is torn down.
        cancelRequest();
        super.onDestroyView();
    }

    private void cancelRequest() {
        if (mGetAlbumsRequest != null) {
            mGetAlbumsRequest.cancel();
        }
    }


    /**
     * Turns WpAlbum entries into rows with a screen-wide cover image and text fields. The loading
     * footer is added by the list, not by this adapter.
     */
    private static class AlbumListAdapter extends BaseAdapter {
        private ArrayList<WpAlbum> mData;
        private Context mContext;
        /**
         * Cover size in pixels: the full display width, and the height
         * WpAlbumDetailFragment.getImageHeight derives from that width.
         */
        private int mImgWidth;
        private int mImgHeight;

        public AlbumListAdapter(Context context) {
            mContext = context;
            mImgWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            mImgHeight = WpAlbumDetailFragment.getImageHeight(mImgWidth);
        }

        public void setData(ArrayList<WpAlbum> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data, before the first setData, counts as zero rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public WpAlbum getItem(final int position) {
            // Expects a position below getCount, which the click handler checks first because of
            // the footer row.
            return mData.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View rootView;
            // New rows look up their views once and keep them in a ViewHolder tag, and recycled
            // rows reuse that holder.
            if (convertView == null) {
                rootView = LayoutInflater.from(mContext).inflate(R.layout.item_album_list, parent, false);
                holder = new ViewHolder();
                holder.mImageView = rootView.findViewById(R.id.iv_album_main);
                holder.mTitleView = rootView.findViewById(R.id.tv_album_title);
                holder.mSizeView = rootView.findViewById(R.id.tv_album_size);
                holder.mCountView = rootView.findViewById(R.id.tv_album_count);
                holder.mLikeView = rootView.findViewById(R.id.iv_album_like);
                rootView.setTag(holder);

                // The fixed cover height is set once per inflated row, since recycled rows keep
                // it.
                holder.mImageView.getLayoutParams().height = mImgHeight;
                holder.mImageView.requestLayout();
            } else {
                rootView = convertView;
                holder = (ViewHolder) rootView.getTag();
            }

            WpAlbum wpAlbum = mData.get(position);

            // No image is requested if either size is not positive.
            if (mImgWidth > 0 && mImgHeight > 0) {
                String source = getBigThumbUrl(wpAlbum.mSource, mImgWidth);// 构造地址
                // Picasso scales the thumbnail to exactly the cover size and crops from the
                // center, so every row's image fills the same area.
                Picasso.with(mContext).load(source).resize(mImgWidth, mImgHeight).centerCrop().into(holder.mImageView);
            }

            holder.mTitleView.setText(wpAlbum.mName);
            holder.mSizeView.setText(wpAlbum.mSize);
            holder.mCountView.setText(wpAlbum.mCount);

            return rootView;
        }

        /**
         * The prepared width that covers imgWidth, by the rule of {@link ImageUrlUtil#getThumb}.
         */
        public static String getBigThumbUrl(String source, int imgWidth) {
            return ImageUrlUtil.getThumb(source, imgWidth);
        }

        private static class ViewHolder {
            public ImageView mImageView;
            public TextView mTitleView;
            public TextView mSizeView;
            public TextView mCountView;
            public ImageView mLikeView;
        }
    }

}
