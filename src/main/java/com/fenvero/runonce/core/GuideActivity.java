/*
 * Shows a swipeable onboarding sequence of full-screen images with a row of dot indicators. The
 * last page offers a button that opens the main page and clears the first-launch flag. onCreate
 * binds views before initData, because initData adds dots to the bound indicator container.
 * initView then hands the prepared page views to the pager through an adapter and keeps the dots
 * in step with the selected page. The page count comes from the image array, so each added image
 * adds a page and a dot.
 */
package com.fenvero.runonce.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvero.runonce.core.router.Router;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {

    private final static String TAG = "GuideActivity";

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.indicator)
    LinearLayout indicator;

    private final int[] imgResArr = new int[]{R.mipmap.guide_1,
            R.mipmap.guide_2};

    /**
     * Field initializers run in order, so imgResArr is already set when its length is read here.
     */
    private final int GUIDE_PAGE_COUNT = imgResArr.length;
    private List<View> viewList;
    private ImageView[] indicatorImgs;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        QMUIStatusBarHelper.translucent(this);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    public void initData() {

        viewList = new ArrayList<>(GUIDE_PAGE_COUNT);
        indicatorImgs = new ImageView[GUIDE_PAGE_COUNT];

        for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
            // Inflated without a parent; the pager attaches it later in instantiateItem.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_guide_item,
                    null);
            view.setBackgroundResource(R.color.white);
            View iv = view.findViewById(R.id.guide_image);
            iv.setBackgroundResource(imgResArr[i]);
            // Only the final page gets the visible button; with the two images that is index 1.
            if (i == GUIDE_PAGE_COUNT - 1) {
                view.findViewById(R.id.btn_home).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.openPage(GuideActivity.this, "com.fenvero.runonce.action.main");
                        // Storing false makes SplashActivity skip this guide on later starts.
                        CoreModule.getInstance().getConfiguration().putBoolean("firstLaunch", false,true);
                        finish();
                    }
                });
            }

            viewList.add(view);


            //设置导航Dot
            indicatorImgs[i] = new ImageView(this);
            // Dots are 32 by 32 pixels, and every dot after the first gets a 48-pixel left margin.
            // With two images the row is 32 + 48 + 32 = 112 pixels wide.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
            // The first dot starts selected because the pager opens on page 0.
            if (i == 0) {
                indicatorImgs[i].setBackgroundResource(R.mipmap.ic_indicators_selected);

            } else {
                indicatorImgs[i].setBackgroundResource(R.mipmap.ic_indicators_default);
                layoutParams.setMargins(48, 0, 0, 0);

            }
            indicatorImgs[i].setLayoutParams(layoutParams);
            indicator.addView(indicatorImgs[i]);
        }
    }

    public void initView() {
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages stay in viewList for the activity's lifetime, so destroying only detaches
                // a view and instantiating re-attaches the same one.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the view itself as the key, so an identity comparison is
                // enough.
                return view == o;
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection changes move the dots; the scroll callbacks are left empty.
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setIndicator(int selectedPosition) {
        // Marks every dot selected, then reverts all but the chosen one. Exactly one dot ends up
        // selected when selectedPosition is in range, and none when it is not.
        for (int i = 0; i < indicatorImgs.length; i++) {
            indicatorImgs[i].setBackgroundResource(R.mipmap.ic_indicators_selected);

            //不是当前选中的page
            if (selectedPosition != i) {
                indicatorImgs[i].setBackgroundResource(R.mipmap.ic_indicators_default);
            }
        }
    }

}
