/*
 * Callback with two outcomes: one method for success and one for cancellation.
 */
package com.galmelix.hlsdk.inf;

public interface RealCall {
    void OnRealSuccess();

    void OnRealCancle();
}
