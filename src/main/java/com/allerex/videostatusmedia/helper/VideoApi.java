/*
 * Declares the Retrofit calls the app makes to its video backend. Every call except the upload is
 * a POST to a relative path supplied by the caller, with all arguments sent as URL query
 * parameters rather than a request body. The return type decides how the response is converted,
 * and Void discards it. The upload sends a multipart form to an absolute address.
 */
package com.allerex.videostatusmedia.helper;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

import com.allerex.videostatusmedia.model.CategoriesResponse;
import com.allerex.videostatusmedia.model.ContentItem;
import com.allerex.videostatusmedia.model.SuccessResponse;
import com.allerex.videostatusmedia.model.VideoListResponse;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface VideoApi {

    /**
     * encoded = true keeps slashes in the path as written, so a value with several segments is not
     * escaped into one.
     */
    @POST("{path}")
    Call<CategoriesResponse> postPath(@Path(value = "path", encoded = true) String path);

    @POST("{path}")
    Call<JsonObject> postPathWithType(@Path(value = "path", encoded = true) String path, @Query("type") String type);

    @POST("{path}")
    Call<VideoListResponse> postPathWithTypePage(@Path(value = "path", encoded = true) String path, @Query("type") String type, @Query("page") int page);

    @POST("{path}")
    Call<VideoListResponse> postPathWithTypePageSort(@Path(value = "path", encoded = true) String path, @Query("type") String type, @Query("page") int page, @Query("s") String sort);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null id or type sends the
     * request without that parameter.
     */
    @POST("{path}")
    Call<Void> postVideoId(@Path(value = "path", encoded = true) String path, @Query("type") String type, @Query("vid_id") String vid_id);

    @POST("{path}")
    Call<VideoListResponse> postCategoryVideos(@Path(value = "path", encoded = true) String path, @Query("cat_id") String catId, @Query("sort_by") String type, @Query("page") int page);

    @POST("{path}")
    Call<JsonObject> postVideoDescription(@Path(value = "path", encoded = true) String path, @Query("vid_id") String vid_id, @Query("type") String type, @Query("description") String description);

    @POST("{path}")
    Call<ContentItem> postDetail(@Path(value = "path", encoded = true) String path);

    @POST("{path}")
    Call<Void> postVideoAction(@Path(value = "path", encoded = true) String path, @Query("vid_id") String vid_id);

    @POST("{path}")
    Call<Void> postToken(@Path(value = "path", encoded = true) String path, @Query("token") String token);

    @POST("{path}")
    Call<Void> postVideoConfirm(@Path(value = "path", encoded = true) String path, @Query("vid_id") String vid_id);

    @POST("{path}")
    Call<VideoListResponse> postTypeIdPage(@Path(value = "path", encoded = true) String path, @Query("type") String type, @Query("id") String id, @Query("page") int page);

    @POST("{path}")
    Call<List<ContentItem>> postTypeList(@Path(value = "path", encoded = true) String path, @Query("type") String list);

    @Multipart
    @POST
    Call<SuccessResponse> uploadVideo(@Url String url, @Part("name") RequestBody name, @Part("email") RequestBody email,
                                      @Part("title") RequestBody title, @Part("lang") RequestBody lang,
                                      @Part MultipartBody.Part video);

}
