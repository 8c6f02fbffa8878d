/*
 * Read-only shape of a face comparison reply: an int code and reason at the top, and under result
 * a uuid plus data.results, a list of entries that each hold one score. Fields absent from the
 * reply stay null at any level, so result, data or results can each be null.
 */
package com.fenvero.runonce.core.system.model.http.bean;

import java.util.List;

/**
 * 人像比对结果：code 0 成功，result.data.results 为各项得分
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
                 * The score is kept as a string, so it must be parsed before any numeric
                 * comparison.
                 */
                private String score;

                public String getScore() {
                    return score;
                }
            }
        }
    }
}
