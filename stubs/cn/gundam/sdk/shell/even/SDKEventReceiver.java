package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the UC game SDK's event receiver (the real SDK is a sign-in and billing service
 * that is not rebuilt here). A game subclasses it and marks its handlers with {@link Subscribe}.
 */
public class SDKEventReceiver {
}
