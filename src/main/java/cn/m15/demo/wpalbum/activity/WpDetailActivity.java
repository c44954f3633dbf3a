/*
 * Shows a wallpaper album as full-size pages in a ViewPager, with a download button and a bottom
 * banner ad. goToActivity packs the album and the starting index into the Intent, and onCreate
 * reads them back. After recreation, onCreate uses the index saved in the instance state instead.
 * mCurrentIndex is shared by the page listener, onSaveInstanceState and updateCurrentIndex.
 * updateCurrentIndex writes it into the action-bar view that onCreateOptionsMenu builds next to
 * the album size. Each page requests its image only after its view has been laid out and its size
 * is known.
 */
package cn.m15.demo.wpalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;

import com.gau.go.weatherex.systemwidgetskin.simple.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WpDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String ARGS_WP_ALBUM = "wp_album";
    private static final String ARGS_CURRENT_INDEX = "current_index";

    private WpAlbumDetail mWpAlbum;
    private int mCurrentIndex;

    private TextView mCurrentIndexTv;

    private AdView mAdView;

    /**
     * 启动Activity
     *
     * @param activity    必要参数
     * @param curIndex    当前的壁纸下标
     * @param wpAlbum     必要参数
     */
    public static void goToActivity(Activity activity, int curIndex, WpAlbumDetail wpAlbum) {
        // Nothing starts when the album or its wallpaper list is null, so onCreate and
        // onCreateOptionsMenu can use mWpAlbum.mWallpapers directly.
        if (wpAlbum != null && wpAlbum.mWallpapers != null) {
            Intent intent = new Intent(activity, WpDetailActivity.class);
            intent.putExtra(ARGS_CURRENT_INDEX, curIndex);
            intent.putExtra(ARGS_WP_ALBUM, wpAlbum);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_detail);
        Intent intent = getIntent();
        // 壁纸专辑
        mWpAlbum = intent.getParcelableExtra(ARGS_WP_ALBUM);
        // 读取当前的壁纸下标
        if (savedInstanceState == null) {
            // A fresh launch takes the index from the Intent, defaulting to 0; after recreation
            // the saved page wins, so the pager reopens on the page last shown.
            mCurrentIndex = intent.getIntExtra(ARGS_CURRENT_INDEX, 0);
        } else {
            mCurrentIndex = savedInstanceState.getInt(ARGS_CURRENT_INDEX, 0);
        }
        // 下载图标
        ViewUtil.findViewById(this, R.id.btn_download).setOnClickListener(this);
        // 设置VP
        ViewPager viewPager = ViewUtil.findViewById(this, R.id.vp_wallpaper);
        viewPager.setAdapter(new WpPagerAdapter(this, mWpAlbum.mWallpapers));
        // The initial page is selected before the listener is attached, so onPageSelected does not
        // fire for it; mCurrentIndex already holds that index.
        viewPager.setCurrentItem(mCurrentIndex);
        // VP的listener
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // 更新当前下标的显示
                updateCurrentIndex();
            }
        });
        // 加载bottom广告
        loadBottomAd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page currently shown so onCreate can restore it instead of the Intent's
        // starting index.
        outState.putInt(ARGS_CURRENT_INDEX, mCurrentIndex);
    }

    private void loadBottomAd() {
        mAdView = ViewUtil.findViewById(this, R.id.ad_view);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The callback can arrive after the activity is no longer usable, so the view is
                // hidden only while BaseActivity.isAvailable accepts the activity; a failed ad
                // collapses its space rather than leaving a blank strip.
                if (BaseActivity.isAvailable(WpDetailActivity.this)) {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the superclass teardown; the null check covers a destroy
        // that happens before loadBottomAd has run.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wpa_wp_detail, menu);
        // The counter view is inflated separately and installed as the menu item's action view, so
        // mCurrentIndexTv exists only once the menu has been created.
        View menuView = LayoutInflater.from(this).inflate(R.layout.menu_wpa_wp_detail, null);
        // 壁纸的总数量
        TextView wpAmountTv = ViewUtil.findViewById(menuView, R.id.tv_wp_amount);
        wpAmountTv.setText(String.valueOf(mWpAlbum.mWallpapers.size()));
        // 当前下标
        mCurrentIndexTv = ViewUtil.findViewById(menuView, R.id.tv_wp_current_index);
        // Writes the current position straight away, because page changes before this point found
        // no text view to update.
        updateCurrentIndex();
        MenuItemCompat.setActionView(menu.findItem(R.id.menu_wp_detail), menuView);
        return true;
    }

    private void updateCurrentIndex() {
        if (mCurrentIndexTv != null) {
            // Converts the zero-based index to a 1-based label of at least 1; e.g. index 0 shows
            // "1 / " and index 4 shows "5 / ". The total comes from the separate amount view.
            int index = Math.max(1, mCurrentIndex + 1);
            mCurrentIndexTv.setText(String.format("%d / ", index));
        }
    }

    @Override
    public void onClick(View v) {
        // CHECKSTYLE OFF
        switch (v.getId()) {
            case R.id.btn_download:
                // Hands the album's package name to AppUtil.gotoDownloadApk.
                AppUtil.gotoDownloadApk(this, mWpAlbum.mPackageName);
                break;
            default:
                break;
        }
        // CHECKSTYLE ON
    }

    /**
     * Builds one ImageView page per wallpaper; the view itself is the key returned from
     * instantiateItem, which is why isViewFromObject compares by identity.
     */
    private static class WpPagerAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<Wallpaper> mWallpaperList;

        public WpPagerAdapter(Context ctx, ArrayList<Wallpaper> wallpapers) {
            // Keeps the application context, so the adapter holds no reference to the activity.
            mContext = ctx.getApplicationContext();
            mWallpaperList = wallpapers;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Wallpaper wallpaper = mWallpaperList.get(position);
            final ImageView imageView =
                    (ImageView) LayoutInflater.from(mContext)
                            .inflate(R.layout.item_wpa_pager_wallpaper, container, false);
            // A page's size is unknown until layout, so the image load waits for the first global
            // layout pass.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the load runs once per page
                            // even though layout passes repeat.
                            ViewUtil.removeGlobalOnLayoutListener(imageView, this);
                            final int width = imageView.getWidth();
                            final int height = imageView.getHeight();
                            // A page laid out with zero width or height gets no image request.
                            // Otherwise a thumbnail for the measured width is resized and
                            // center-cropped to fill the page exactly.
                            if (width > 0 && height > 0) {
                                Picasso.with(mContext)
                                        .load(ImageUrlUtil.getThumb(wallpaper.mSource, width))
                                        .resize(width, height)
                                        .centerCrop()
                                        .into(imageView);
                            }
                        }
                    });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem returned, so it is removed from the
            // container directly.
            ImageView contentView = (ImageView) object;
            container.removeView(contentView);
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager.
            return mWallpaperList == null ? 0 : mWallpaperList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
