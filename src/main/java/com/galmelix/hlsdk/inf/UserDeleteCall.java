/*
 * Callback with one method, which receives a user name.
 */
package com.galmelix.hlsdk.inf;

public interface UserDeleteCall {
    void DeleteCall(String userName);
}
