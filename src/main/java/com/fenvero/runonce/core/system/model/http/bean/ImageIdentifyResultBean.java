/*
 * Read-only result shape: a page holding a list of items. ItemBean declares no fields, and page or
 * list stays null when absent.
 */
package com.fenvero.runonce.core.system.model.http.bean;

import java.util.List;

/**
 * 图片识别结果：page.list 为识别出的人员
 */
public class ImageIdentifyResultBean {
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {
        private List<ItemBean> list;

        public List<ItemBean> getList() {
            return list;
        }

        public static class ItemBean {
        }
    }
}
