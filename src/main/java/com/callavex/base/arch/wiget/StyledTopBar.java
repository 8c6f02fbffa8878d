/*
 * Top bar that styles its title from layout attributes or chained setters and adds a centred,
 * single-line subtitle next to the title in the title's parent layout. The constructor reads size,
 * colour, bold and text attributes, creates the title, then calls updateTitleShow, which applies
 * the title style each time and builds the hidden subtitle view only on its first run; setSubTitle
 * later fills and shows it.
 */
package com.callavex.base.arch.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.callavex.base.arch.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

public class StyledTopBar extends QMUITopBarLayout {
    private int mTitleTextSize;
    private int mTitleTextColor = 0;
    private boolean mTitleBold;
    private String mTitleText;
    private int mSubTextSize;
    private int mSubTextColor;

    private QMUIQQFaceView mTitleView;
    private QMUISpanTouchFixTextView mSubTitleTv;

    public StyledTopBar(Context context, AttributeSet attrs) {
        // Defaults to the library's top-bar style attribute, so themed values apply when the XML
        // sets none.
        this(context, attrs, com.qmuiteam.qmui.R.attr.QMUITopBarStyle);
    }

    public StyledTopBar(Context context) {
        this(context, null);
    }

    public StyledTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledTopBar, defStyle, 0);
        mTitleTextSize = a.getDimensionPixelSize(R.styleable.StyledTopBar_title_text_size, 0);
        // -1 marks an unset colour, and updateTitleShow then leaves the title colour alone; an
        // opaque white colour is also -1 as an int, so it is treated the same way.
        mTitleTextColor = a.getColor(R.styleable.StyledTopBar_title_text_color, -1);
        mTitleBold = a.getBoolean(R.styleable.StyledTopBar_title_bold, false);
        mTitleText = a.getString(R.styleable.StyledTopBar_title_text);

        mSubTextSize = a.getDimensionPixelSize(R.styleable.StyledTopBar_sub_text_size, 0);
        mSubTextColor = a.getColor(R.styleable.StyledTopBar_sub_text_color, Color.BLACK);

        mTitleView = setTitle(mTitleText);
        updateTitleShow();
    }

    /**
     * 设置标题字体大小
     *
     * @param size
     * @return
     */
    public StyledTopBar setTitleTextSize(int size) {
        // Takes dp and stores pixels, the same unit the size attribute is read in; 0 turns the
        // size override off.
        mTitleTextSize = QMUIDisplayHelper.dp2px(getContext(), size);
        updateTitleShow();
        return this;
    }

    /**
     * 设置标题字体颜色
     *
     * @param color
     * @return
     */
    public StyledTopBar setTitleTextColor(int color) {
        mTitleTextColor = color;
        updateTitleShow();
        return this;
    }

    /**
     * 设置标题是否加粗
     *
     * @param bold
     * @return
     */
    public StyledTopBar setTitleBold(boolean bold) {
        mTitleBold = bold;
        updateTitleShow();
        return this;
    }

    /**
     * 根据样式更新标题显示
     */
    private void updateTitleShow() {
        // Zero means no size was given, keeping the title view's own size.
        if (mTitleTextSize != 0) {
            mTitleView.setTextSize(mTitleTextSize);
        }

        if (mTitleTextColor != -1) {
            mTitleView.setTextColor(mTitleTextColor);
        }

        // Always resets the typeface, so clearing bold removes a bold face set earlier.
        if (mTitleBold) {
            mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // 副标题只创建一次，避免重复添加并丢失已设置的副标题
        if (mSubTitleTv != null) {
            return;
        }

        mSubTitleTv = new QMUISpanTouchFixTextView(getContext());
        mSubTitleTv.setGravity(Gravity.CENTER);
        mSubTitleTv.setSingleLine(true);
        mSubTitleTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mSubTitleTv.setTextColor(mSubTextColor);

        // The sub size attribute is already in pixels, hence the pixel unit here.
        if (mSubTextSize != 0) {
            mSubTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTextSize);
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ((LinearLayout) mTitleView.getParent()).addView(mSubTitleTv, layoutParams);
        mSubTitleTv.setVisibility(GONE);
    }

    /**
     * 设置副标题
     *
     * @param subTitle
     */
    @Override
    public QMUISpanTouchFixTextView setSubTitle(CharSequence subTitle) {
        // The subtitle view exists once the constructor has run; calls made before that return
        // null and show nothing.
        if (mSubTitleTv != null) {
            mSubTitleTv.setText(subTitle);
            mSubTitleTv.setVisibility(VISIBLE);
        }
        return mSubTitleTv;
    }
}
