/*
 * Carries the step a page asks for as one int, for example 1 for next or -1 for back.
 */
package com.fenvero.runonce.core.jshandler;

/**
 * stepJs 的参数：{"step":1} 下一步，{"step":-1} 返回
 */
public class JSStepBean {
    private int step;

    public JSStepBean(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
