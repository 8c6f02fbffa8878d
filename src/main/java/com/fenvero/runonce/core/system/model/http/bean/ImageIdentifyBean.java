package com.fenvero.runonce.core.system.model.http.bean;

/**
 * @description: 图片识别请求体
 */
public class ImageIdentifyBean {

    /**
     * file64 : 图片 base64
     * pageNum : 页码
     * pageSize : 每页条数
     */

    private String file64;
    private String pageNum;
    private String pageSize;

    public void setFile64(String file64) {
        this.file64 = file64;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
