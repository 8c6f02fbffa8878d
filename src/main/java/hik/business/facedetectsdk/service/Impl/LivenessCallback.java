/*
 * Receives liveness results: a confidence and frame on success, or a failure code.
 */
package hik.business.facedetectsdk.service.Impl;

public interface LivenessCallback {
    void success(final float liveConf, final byte[] frame);

    void fail(final int failCode);
}
