/*
 * Write-only request body whose setters fill the Base64 image and the page number and page size,
 * all as strings; any field left unset stays null.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * 图片识别请求体：file64 为图片 Base64，分页参数
 */
public class ImageIdentifyBean {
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
