/*
 * Callback with two no-argument click methods, one for each choice.
 */
package com.galmelix.hlsdk.inf;

public interface WaitLoginCall {
    void OnclickChange();

    void OnclickUser();
}
