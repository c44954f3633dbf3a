/*
 * Displays one wallpaper album as a grid of thumbnails under a header that holds the cover image
 * and description, and lets the user swap in another album. Each swap goes through
 * requestChangeWpAlbum, whose ChangeWpAlbumReq reports back to onResult or onError on this
 * fragment. Both callbacks first call onRequestFinished, which re-enables the button and closes
 * the loading dialog. mReqParams carries state across requests: mReqCount counts completed
 * non-error responses and decides whether the first-load spinner is still up, while mLastId holds
 * the id of the album last shown. The album and both parameters are saved with the instance state,
 * so a recreated fragment redraws without a new request.
 */
package cn.m15.demo.wpalbum.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.api.ChangeWpAlbumReq;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.HeaderGridView;

import com.gau.go.weatherex.systemwidgetskin.simple.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 壁纸专辑详情
 */
public class WpAlbumDetailFragment extends Fragment implements
        ParseJsonResponseListener.ResultListener<WpAlbumDetail>,
        ParseJsonResponseListener.ApiErrorListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    // bundle的keys
    private static final String ARGS_WP_ALBUM = "wp_album";
    /**
     * Keys for the request counter and last album id, saved alongside the album in
     * onSaveInstanceState.
     */
    private static final String ARGS_REQ_COUNT = "req_count";
    private static final String ARGS_LAST_ID = "last_id";

    // 该Fragment显示的壁纸专辑
    private WpAlbumDetail mWpAlbum;

    // 请求参数
    private ChangeWpAlbumReq.Params mReqParams;
    // 该请求类
    private ChangeWpAlbumReq mChangeWpAlbumReq;

    // 图片宽高
    private int mCoverWidth;
    /**
     * The cover fills the screen width and is half as tall, as computed by getImageHeight.
     */
    private int mCoverHeight;

    // 进度条
    private ProgressBar mProgressBar;
    // 换专辑的按钮
    private ImageView mRefreshBtn;
    // 换专辑的ProgressDialog
    private ProgressDialog mRefreshingDialog;
    // 提示Wifi未连接的Dialog
    private AlertDialog mNoConnectionDialog;
    // 封面图片
    private ImageView mCoverIv;
    // 描述文字
    private TextView mDescTv;
    // 壁纸列表表
    private HeaderGridView mGridView;
    /**
     * Fed through setWpAlbum, which replaces its whole list with each new album's wallpapers.
     */
    private ListAdapter mListAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View contentView =
                inflater.inflate(R.layout.fragment_wp_album_detail, container, false);
        // 进度条
        mProgressBar = ViewUtil.findViewById(contentView, R.id.progressbar);
        // 壁纸grid
        mGridView = ViewUtil.findViewById(contentView, R.id.lv_wp_album);
        // 请求参数
        mReqParams = new ChangeWpAlbumReq.Params();
        // 头文件
        initHeadView();
        // ItemClick事件
        mGridView.setOnItemClickListener(this);
        // 初始化适配器
        mListAdapter = new ListAdapter(getActivity());
        mGridView.setAdapter(mListAdapter);
        // 换专辑的按钮
        mRefreshBtn = ViewUtil.findViewById(contentView, R.id.iv_change_wp_album);
        mRefreshBtn.setOnClickListener(this);

        // First creation shows only the progress bar and starts a request; the grid and button
        // appear once setWpAlbum handles the first result.
        if (savedInstanceState == null) {
            // 开始请求
            mProgressBar.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mRefreshBtn.setVisibility(View.GONE);
            requestChangeWpAlbum();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.VISIBLE);
            // The counter and last id are restored before setWpAlbum reads mReqCount.
            mReqParams.mReqCount = savedInstanceState.getInt(ARGS_REQ_COUNT, 0);
            mReqParams.mLastId = savedInstanceState.getInt(ARGS_LAST_ID, 0);
            mWpAlbum = savedInstanceState.getParcelable(ARGS_WP_ALBUM);
            // 显示界面
            setWpAlbum();
        }

        return contentView;
    }

    private void initHeadView() {
        // 封面大小
        mCoverWidth = getResources().getDisplayMetrics().widthPixels;
        // E.g. a 1080-pixel-wide screen gives a 1080 x 540 cover.
        mCoverHeight = getImageHeight(mCoverWidth);
        // 添加头文件
        View headerView =
                LayoutInflater.from(getActivity()).inflate(R.layout.item_wpa_wp_album_header,
                        mGridView, false);
        View coverView = ViewUtil.findViewById(headerView, R.id.fl_wp_album_cover);
        // The cover frame is sized in code, so the header matches the size the cover image is
        // resized to in setWpAlbum.
        coverView.getLayoutParams().width = mCoverWidth;
        coverView.getLayoutParams().height = mCoverHeight;
        mCoverIv = ViewUtil.findViewById(headerView, R.id.iv_wp_album_cover);
        mDescTv = ViewUtil.findViewById(headerView, R.id.tv_wp_album_desc);
        mGridView.addHeaderView(headerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mWpAlbum may still be null if no album has arrived yet; setWpAlbum skips a null album on
        // restore.
        outState.putParcelable(ARGS_WP_ALBUM, mWpAlbum);
        outState.putInt(ARGS_REQ_COUNT, mReqParams.mReqCount);
        outState.putInt(ARGS_LAST_ID, mReqParams.mLastId);
    }

    /**
     * 发起请求
     */
    private void requestChangeWpAlbum() {
        // A new request object is created on each call and replaces the reference that
        // cancelRequest later uses; this fragment serves as both the result listener and the error
        // listener.
        mChangeWpAlbumReq = new ChangeWpAlbumReq(getActivity(), this, this);
        mChangeWpAlbumReq.setRequestParams(mReqParams).execute();
    }

    @Override
    public void onResult(WpAlbumDetail result) {
        // Callbacks can arrive after the activity has gone, so nothing is touched unless
        // BaseActivity.isAvailable accepts it.
        if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
            onRequestFinished();
            // A null result leaves the shown album and mLastId unchanged but still counts as a
            // completed request below.
            if (result != null) {
                mWpAlbum = result;
                // setWpAlbum runs before mReqCount is incremented, so on the first success it
                // still sees 0 and reveals the grid; the returned id then becomes mLastId for the
                // next request.
                setWpAlbum();
                // 修改lastId
                mReqParams.mLastId = result.mId;
            }
            // 成功次数 + 1
            mReqParams.mReqCount++;
        }
    }


    @Override
    public void onError(String tag, ApiError error) {
        if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
            onRequestFinished();
            // 如果是第一次请求
            if (mReqParams.mReqCount == 0) {
                // With nothing loaded yet, the spinner is replaced by the change button so a new
                // request can be started; the grid stays hidden.
                mProgressBar.setVisibility(View.GONE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            }
            // 2005: 无网络连接
            if (error.mErrorCode == ApiError.NO_CONNECTION) {
                // The dialog is built once, on first need, and reused for later connection errors.
                if (mNoConnectionDialog == null) {
                    initNoConnectionDialog();
                }
                mNoConnectionDialog.show();
            } else {
                // Any other error code gets a short toast.
                Toast.makeText(getActivity(), R.string.wpa_request_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 每次请求结束必须调用
     */
    private void onRequestFinished() {
        mRefreshBtn.setEnabled(true);
        // Dismissing the refreshing dialog also runs its dismiss listener, which re-enables the
        // button and calls cancelRequest on the request that just finished.
        if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
            mRefreshingDialog.dismiss();
        }
    }

    /**
     * 根据mWpAlbum数据对界面进行修改
     */
    private void setWpAlbum() {
        // A null album, e.g. one restored before any result arrived, leaves the UI untouched.
        // Otherwise the cover thumbnail for the screen width is resized and center-cropped to the
        // header frame, and the grid scrolls back to its top.
        if (mWpAlbum != null) {
            // 描述
            if (!TextUtils.isEmpty(mWpAlbum.mDetail)) {
                // An empty or null detail hides the description row instead of leaving blank
                // space.
                mDescTv.setText(mWpAlbum.mDetail);
                mDescTv.setVisibility(View.VISIBLE);
            } else {
                mDescTv.setVisibility(View.GONE);
            }

            // 封面
            Picasso.with(getActivity())
                    .load(ImageUrlUtil.getThumb(mWpAlbum.mCover, mCoverWidth))
                    .resize(mCoverWidth, mCoverHeight)
                    .centerCrop()
                    .into(mCoverIv);
            // 把grid定位到第一个item
            mGridView.smoothScrollToPosition(0);
            // 壁纸列表
            if (mReqParams.mReqCount == 0) {
                // Both branches hand the new list to the adapter; only the first album, while the
                // counter is still 0, also swaps the spinner for the grid and the change button.
                mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
                // 第一次请求，显示GridView
                mProgressBar.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            } else {
                mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_change_wp_album) {
            // The button stays disabled while a request is running, so requests don't overlap;
            // onRequestFinished or the dialog's dismiss listener re-enables it.
            mRefreshBtn.setEnabled(false);
            if (mRefreshingDialog == null) {
                initRefreshDialog();
            }
            mRefreshingDialog.show();
            requestChangeWpAlbum();
        }
    }


    // 初始化mRefreshDialog
    private void initRefreshDialog() {
        mRefreshingDialog = new ProgressDialog(getActivity());
        mRefreshingDialog.setMessage(getString(R.string.wpa_loading));
        // Neither back nor an outside touch closes the dialog, so it closes only through
        // onRequestFinished.
        mRefreshingDialog.setCancelable(false);
        mRefreshingDialog.setCanceledOnTouchOutside(false);
        mRefreshingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 取消请求
                mRefreshBtn.setEnabled(true);
                // Any dismissal cancels the current request object through cancelRequest.
                cancelRequest();
            }
        });
    }

    /**
     * 初始化无网络的Dialog
     */
    private void initNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.wpa_dialog_no_connection_title)
                .setMessage(R.string.wpa_dialog_no_connection_message)
                .setNegativeButton(R.string.wpa_cancel, null)
                .setPositiveButton(R.string.wpa_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 设置
                        goToWifiSetting();
                    }
                });
        // The negative button has no listener, so it only closes the dialog; the positive button
        // opens network settings.
        mNoConnectionDialog = builder.create();
        mNoConnectionDialog.setCancelable(false);
        mNoConnectionDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // Cancels a running request when the view goes away, before its callbacks can touch views
        // of the old layout.
        cancelRequest();
        super.onDestroyView();
    }

    private void cancelRequest() {
        // Null until the first request has been made.
        if (mChangeWpAlbumReq != null) {
            mChangeWpAlbumReq.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is shifted by 2 to get the wallpaper index; e.g. position 2 opens
        // wallpaper 0 in the pager. goToActivity does nothing while the album is still null.
        WpDetailActivity.goToActivity(getActivity(), position - 2, mWpAlbum);
    }

    /**
     * 显示用户设置网络
     */
    private void goToWifiSetting() {
        // Tries the Wi-Fi settings screen, then the general settings screen, and shows a toast
        // asking for a manual connection only if neither can be started.
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(getActivity(), R.string.wpa_connect_network_manually,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获得在列表中，全屏显示时，图片的高度
     *
     * @param imageWidth 宽度
     * @return 高度
     */
    public static int getImageHeight(int imageWidth) {
        // Half the width, rounded: 1080 gives 540, and 1081 gives 541 because 540.5 rounds up.
        return Math.round(imageWidth / 2f);
    }


    /**
     * Grid adapter for the wallpapers; each cell is sized in code so that two fit across the
     * screen.
     */
    private static class ListAdapter extends BaseAdapter {
        private Context mContext;
        private int mImgWidth;
        private int mImgHeight;
        private ArrayList<Wallpaper> mWallpapers;


        public ListAdapter(Context context) {
            mContext = context;
            // Uses integer division of the screen width minus the configured gap. E.g. with a
            // 1080-pixel screen and a 12-pixel gap, 1068 / 2 gives 534-pixel cells that are 267
            // pixels tall.
            mImgWidth =
                    (context.getResources().getDisplayMetrics().widthPixels - context
                            .getResources()
                            .getDimensionPixelSize(R.dimen.wpa_image_space_in_list)) / 2;
            mImgHeight = getImageHeight(mImgWidth);
        }

        public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
            mWallpapers = wallpapers;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView wallpaperIv;
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(mContext)
                                .inflate(R.layout.item_wpa_wallpaper, parent, false);
                // New cells get their size set once and recycled cells keep it; the ImageView is
                // cached in the tag so reused cells skip the lookup.
                convertView.getLayoutParams().width = mImgWidth;
                convertView.getLayoutParams().height = mImgHeight;
                convertView.requestLayout();
                wallpaperIv = ViewUtil.findViewById(convertView, R.id.iv_wallpaper);
                convertView.setTag(wallpaperIv);
            } else {
                wallpaperIv = (ImageView) convertView.getTag();
            }
            Wallpaper wallpaper = getItem(position);
            if (wallpaper != null) {
                // Picasso replaces any load still pending for a recycled ImageView, so a reused
                // cell ends up showing the wallpaper for its new position.
                Picasso.with(mContext)
                        .load(ImageUrlUtil.getThumb(wallpaper.mSource, mImgWidth))
                        .resize(mImgWidth, mImgHeight).centerCrop()
                        .into(wallpaperIv);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return mWallpapers == null ? 0 : mWallpapers.size();
        }

        @Override
        public Wallpaper getItem(int position) {
            // There is no null check here: a null list reports a count of 0, so no cell asks for
            // an item.
            return mWallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id refers to a different wallpaper after an album
            // swap.
            return position;
        }

    }
}
