package com.milalor.sdk.sdkcomm.util;

import com.galmelix.hlsdk.util.DeviceUtil;

/**
 * 聚合层设备信息，与 DeviceUtil 相同
 */
public class MjhDeviceUtil extends DeviceUtil {
}
