package com.ixlavik.qukuailian.net;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The backend's requests.
 */
public class CallUtils {

    /** The start logo, H5 version and ad settings. */
    public interface index {
        @GET("index.php")
        Call<ResponseBody> getCall(@Query("c") String c, @Query("a") String a);
    }

    /** Reports an ad's display (type 1) or click (type 2), signed with MD5. */
    public interface advShowType {
        @GET("index.php")
        Call<ResponseBody> getCall(@Query("c") String c, @Query("a") String a, @Query("id") String id,
                                   @Query("type") String type, @Query("sign") String sign);
    }

    public interface DownloadApiService {
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String url);
    }
}
