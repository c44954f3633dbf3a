/*
 * Groups the two callback types; an uncancelled BaseRequest calls exactly one of them per
 * execution.
 */
package cn.m15.demo.wpalbum.api.base;

/**
 * The callbacks of a {@link BaseRequest}, both called on the main thread.
 */
public interface ParseJsonResponseListener {

    interface ResultListener<T> {
        void onResult(T result);
    }

    interface ApiErrorListener {
        void onError(String tag, ApiError error);
    }
}
