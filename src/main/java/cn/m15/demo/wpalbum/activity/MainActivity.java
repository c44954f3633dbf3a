/*
 * Starting screen: inflates the main layout and fills its ViewPager with two pages, album detail
 * first and album list second. Only the pager adapter decides which fragment each position gets.
 */
package cn.m15.demo.wpalbum.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.m15.demo.wpalbum.fragment.WpAlbumDetailFragment;
import cn.m15.demo.wpalbum.fragment.WpAlbumListFragment;
import cn.m15.demo.wpalbum.utils.ViewUtil;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

/**
 * 启动页：第一页是壁纸专辑详情，第二页是专辑列表
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = ViewUtil.findViewById(this, R.id.vp_main);
        // FragmentPagerAdapter finds the fragments restored after a rotation by their tags and
        // creates new ones only on a fresh start.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the list page, so getCount must stay in step
                // with this choice if pages are added.
                return position == 0 ? new WpAlbumDetailFragment() : new WpAlbumListFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
