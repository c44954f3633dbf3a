/*
 * Requests one page of the album list: setRequestParams sets the page before execute, getPath puts
 * it in the query, and BaseRequest parses the JSON array into WpAlbum objects.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.BaseRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener.ApiErrorListener;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener.ResultListener;
import cn.m15.demo.wpalbum.model.WpAlbum;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 获取专辑列表的一页，页码从0开始；超过最后一页时返回空列表
 */
public class GetAlbumsRequest extends BaseRequest<ArrayList<WpAlbum>> {

    /**
     * Stays 0, the first page, unless setRequestParams changes it.
     */
    private int mPage;

    public GetAlbumsRequest(Context context, ResultListener<ArrayList<WpAlbum>> resultListener,
            ApiErrorListener errorListener) {
        // The anonymous TypeToken subclass keeps the generic element type, which a class literal
        // would lose, so Gson builds WpAlbum objects.
        super(context, new TypeToken<ArrayList<WpAlbum>>() { }.getType(), resultListener,
                errorListener);
    }

    public GetAlbumsRequest setRequestParams(int page) {
        mPage = page;
        return this;
    }

    @Override
    protected String getPath() {
        return "albums?page=" + mPage;
    }
}
