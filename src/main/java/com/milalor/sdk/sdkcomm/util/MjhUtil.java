package com.milalor.sdk.sdkcomm.util;

import com.galmelix.hlsdk.util.Utils;

/**
 * 聚合层工具，与 Utils 相同
 */
public class MjhUtil extends Utils {
}
