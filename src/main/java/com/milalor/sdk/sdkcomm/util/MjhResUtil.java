package com.milalor.sdk.sdkcomm.util;

import com.galmelix.hlsdk.util.ResUtil;

/**
 * 聚合层资源查找，与 ResUtil 相同
 */
public class MjhResUtil extends ResUtil {
}
