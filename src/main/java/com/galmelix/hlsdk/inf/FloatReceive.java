/*
 * ExCenterFloat calls OnCloseExCenterFloat from its dismiss listener, however the dialog closes.
 */
package com.galmelix.hlsdk.inf;

public interface FloatReceive {
    void OnClickSmallFloat();

    void OnCloseExCenterFloat();
}
