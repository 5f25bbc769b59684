package com.milalor.sdk.sdkcomm.comm;

import com.galmelix.hlsdk.comm.M9Log;

/**
 * 聚合层日志，与 M9Log 相同
 */
public class MjhLog extends M9Log {
}
