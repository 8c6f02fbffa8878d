/*
 * Abstract item view for a vertical list row: subclasses build their children in inflateView,
 * which every constructor calls, and are then driven by initView for setup and updateView for each
 * TemplateEntity to show.
 */
package com.callavex.base.arch.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ContainerBase extends LinearLayout {

    public ContainerBase(Context context) {
        super(context);
        // Only this constructor forces vertical orientation; the attribute-based ones keep
        // whatever the layout attributes set.
        setOrientation(VERTICAL);
        // Runs inside the super-constructor chain, before a subclass's own field initializers, so
        // inflateView must not rely on subclass fields.
        inflateView();
    }

    public ContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    public ContainerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView();
    }

    protected abstract void inflateView();

    /**
     * 初始化布局
     */
    public abstract void initView();

    /**
     * 更新数据
     *
     * @param entity
     */
    public abstract void updateView(TemplateEntity entity);

    /**
     * 获取实体类
     *
     * @return
     */
    public abstract TemplateEntity getTemplate();

}
