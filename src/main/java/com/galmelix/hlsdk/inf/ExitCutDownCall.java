/*
 * Callback interface with one method, so a lambda can implement it.
 */
package com.galmelix.hlsdk.inf;

public interface ExitCutDownCall {
    void Continue();
}
