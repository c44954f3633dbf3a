/*
 * Runs one HTTP GET against the album server as an AsyncTask. doInBackground checks connectivity
 * and builds the URL from the base URL resource plus the subclass's getPath. It then reads the
 * body and parses it with Gson into the type given at construction. It returns either that object
 * or an ApiError, so onPostExecute sorts by type on the main thread and calls exactly one
 * listener. Subclasses only supply the path, and their parameters must be set before execute.
 */
package cn.m15.demo.wpalbum.api.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.gau.go.weatherex.systemwidgetskin.simple.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the album server whose JSON answer is parsed into T. The HTTP call and the parsing
 * run off the main thread; the result or the error is delivered on the main thread, and nothing is
 * delivered after {@link #cancel()}.
 */
public abstract class BaseRequest<T> extends AsyncTask<Void, Void, Object> {

    /**
     * Used for both connect and read, so a stalled server ends the request as REQUEST_FAILED after
     * about ten seconds in either phase.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Context mContext;
    private final Type mResultType;
    private final ParseJsonResponseListener.ResultListener<T> mResultListener;
    private final ParseJsonResponseListener.ApiErrorListener mErrorListener;

    protected BaseRequest(Context context, Type resultType,
            ParseJsonResponseListener.ResultListener<T> resultListener,
            ParseJsonResponseListener.ApiErrorListener errorListener) {
        // Only the application context is kept, so a request still running after its activity is
        // destroyed does not hold on to that activity.
        mContext = context.getApplicationContext();
        mResultType = resultType;
        mResultListener = resultListener;
        mErrorListener = errorListener;
    }

    /**
     * @return path and query below the server's base URL
     */
    protected abstract String getPath();

    public void cancel() {
        // false lets a running HTTP call finish instead of interrupting the thread; AsyncTask then
        // skips onPostExecute, so neither listener fires.
        cancel(false);
    }

    @Override
    protected Object doInBackground(Void... params) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Checked before any URL is built, so with no network the result is NO_CONNECTION and
        // nothing is sent.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return new ApiError(ApiError.NO_CONNECTION);
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mContext.getString(R.string.wpa_api_base_url) + getPath());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, including other 2xx codes, counts as failure and the body
            // is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ApiError(ApiError.REQUEST_FAILED);
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks; JSON needs none between tokens, so the joined text
                // parses the same.
                body.append(line);
            }
            reader.close();
            return new Gson().fromJson(body.toString(), mResultType);
        } catch (Exception e) {
            // IOException for the connection, JsonParseException for an unreadable body
            return new ApiError(ApiError.REQUEST_FAILED);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns inside try, so the connection is
                // always released.
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        // Not called once cancel() has run, as AsyncTask calls onCancelled instead.
        if (result instanceof ApiError) {
            // The tag is the concrete request's class name, for example "GetAlbumsRequest", so one
            // error listener can tell requests apart.
            mErrorListener.onError(getClass().getSimpleName(), (ApiError) result);
        } else {
            mResultListener.onResult((T) result);
        }
    }
}
