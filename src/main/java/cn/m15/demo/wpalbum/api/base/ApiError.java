/*
 * Value object carrying a failure code; BaseRequest hands it to the error listener in place of a
 * result.
 */
package cn.m15.demo.wpalbum.api.base;

/**
 * 请求失败的原因
 */
public class ApiError {

    // 无网络连接，请求没有发出
    public static final int NO_CONNECTION = 2005;
    // 其他失败：连接失败、HTTP错误、无法解析的返回
    public static final int REQUEST_FAILED = 2000;

    public final int mErrorCode;

    public ApiError(int errorCode) {
        mErrorCode = errorCode;
    }
}
