/*
 * Asks the server for another album. The caller fills Params and passes them through
 * setRequestParams before execute. getPath turns them into the query, and BaseRequest appends that
 * query to the base URL and parses the answer into WpAlbumDetail.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.BaseRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener.ApiErrorListener;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener.ResultListener;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

/**
 * 换一个壁纸专辑：服务器返回lastId之后的专辑
 */
public class ChangeWpAlbumReq extends BaseRequest<WpAlbumDetail> {

    public static class Params {
        // 已成功请求的次数
        public int mReqCount;
        // 上一个专辑的id，0表示还没有
        public int mLastId;
    }

    private Params mParams;

    public ChangeWpAlbumReq(Context context, ResultListener<WpAlbumDetail> resultListener,
            ApiErrorListener errorListener) {
        super(context, WpAlbumDetail.class, resultListener, errorListener);
    }

    public ChangeWpAlbumReq setRequestParams(Params params) {
        mParams = params;
        return this;
    }

    @Override
    protected String getPath() {
        // If setRequestParams was skipped, mParams is null here; BaseRequest catches the exception
        // and the caller gets REQUEST_FAILED.
        return "album/change?req_count=" + mParams.mReqCount + "&last_id=" + mParams.mLastId;
    }
}
