package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's error: a call was made before a successful init.
 */
public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk is not initialised");
    }
}
