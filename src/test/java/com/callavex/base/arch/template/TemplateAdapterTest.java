/*
 * Tests how TemplateAdapter turns each TemplateEntity into a view. The row's getType value is its
 * view type, ContainerDefine maps that type to a container class name, and the holder created for
 * the type wraps a new container that is initialised and then updated with the row bound to it.
 * Row and TextContainer are minimal implementations that record what the adapter does to them.
 */
package com.callavex.base.arch.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateAdapterTest {

    /**
     * Entity whose view type is whatever number it is built with; the test uses 7, which is
     * registered, and 8, which never is.
     */
    public static class Row implements TemplateEntity {
        final int type;

        Row(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    /**
     * Container that records the order of the adapter's callbacks in calls and keeps the last
     * bound entity so that getTemplate can return it; inflateView is overridden with an empty
     * body.
     */
    public static class TextContainer extends ContainerBase {
        final List<String> calls = new ArrayList<>();
        TemplateEntity entity;

        public TextContainer(Context context) {
            super(context);
        }

        @Override
        protected void inflateView() {
        }

        @Override
        public void initView() {
            calls.add("init");
        }

        @Override
        public void updateView(TemplateEntity entity) {
            calls.add("update");
            this.entity = entity;
        }

        @Override
        public TemplateEntity getTemplate() {
            return entity;
        }
    }

    @Test
    public void rowsGetTheContainerOfTheirRegisteredType() {
        // Only type 7 is registered, by the container's class name; rows of type 8 are left
        // without a container for the failing case at the end.
        ContainerDefine.addContainerType(7, TextContainer.class.getName());
        Context context = RuntimeEnvironment.getApplication();
        TemplateAdapter adapter = new TemplateAdapter(context);
        Row row = new Row(7);
        adapter.setList(Arrays.<TemplateEntity>asList(new Row(8), row));
        FrameLayout parent = new FrameLayout(context);

        // Position 1 holds the Row built with 7, so its view type is that number and not the
        // position.
        assertEquals(7, adapter.getItemViewType(1));
        TemplateAdapter.BaseRecyclerViewHolder holder = adapter.onCreateViewHolder(parent, 7);
        adapter.onBindViewHolder(holder, 1);
        TextContainer container = (TextContainer) holder.getConvertView();
        // One create followed by one bind gives init before update, each once, so the list reads
        // [init, update].
        assertEquals("[init, update]", container.calls.toString());
        assertSame(row, container.getTemplate());

        // an unregistered type has no container: no holder, and the cause is passed on
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)));
        assertNotNull(e.getCause());
    }
}
