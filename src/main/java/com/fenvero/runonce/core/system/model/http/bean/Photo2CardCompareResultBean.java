package com.fenvero.runonce.core.system.model.http.bean;

import java.util.List;

/**
 * @description: 人像比对结果（comparealive），code 0 为成功
 */
public class Photo2CardCompareResultBean {

    private int code;
    private String reason;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String uuid;
        private DataBean data;

        public String getUuid() {
            return uuid;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            private List<ResultsBean> results;

            public List<ResultsBean> getResults() {
                return results;
            }

            public static class ResultsBean {

                /**
                 * score : 相似度，字符串
                 */

                private String score;

                public String getScore() {
                    return score;
                }
            }
        }
    }
}
