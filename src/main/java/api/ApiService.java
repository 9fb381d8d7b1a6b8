/*
 * Retrofit declarations for the app's server. Every call returns the raw reply body as a String
 * for the caller to parse. Most POSTs send one form field, data, with an Authorization header.
 * reportVideo, login, loginAgain, registerDevice and updateSubscription send data with no header.
 * The GETs send no data field. Uploads and profile updates use multipart instead, with one
 * RequestBody per text field plus file parts.
 */
package api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

// The app's REST server. token = the stored "Bearer ..." string; data = AppUtils.encryptPayload of
// the request model's JSON. Every reply is {statusCode, message, data} with data encrypted.
public interface ApiService {

    /**
     * fetchHomePage and getTemplateCategories send no token and no body.
     */
    @GET("api/home")
    Call<String> fetchHomePage();

    @GET("api/template/categories")
    Call<String> getTemplateCategories();

    /**
     * postVideos and the form POSTs after it share one shape: the token header plus the single
     * data field.
     */
    @FormUrlEncoded
    @POST("api/videos")
    Call<String> postVideos(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/templates")
    Call<String> getTemplates(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/search")
    Call<String> search(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/template/search")
    Call<String> searchTemplateVideos(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/profile")
    Call<String> getUserProfile(@Header("Authorization") String token, @Field("data") String data);

    /**
     * The only GET that sends the token, with no body or query.
     */
    @GET("api/hashtags")
    Call<String> getTags(@Header("Authorization") String token);

    @Multipart
    @POST("api/video/upload")
    Call<String> uploadVideo(@Header("Authorization") String token, @Part("title") RequestBody title,
                             @Part("description") RequestBody description, @Part("isPublic") RequestBody isPublic,
                             @Part("categoryId") RequestBody categoryId, @Part("languageId") RequestBody languageId,
                             @Part("hashtags") RequestBody hashtags, @Part MultipartBody.Part video,
                             @Part MultipartBody.Part thumbImage);

    @FormUrlEncoded
    @POST("api/user/videos")
    Call<String> getUserVideos(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/templates")
    Call<String> getUserTemplates(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/delete")
    Call<String> deleteVideo(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/status")
    Call<String> changeVideoStatus(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/view")
    Call<String> addView(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/like")
    Call<String> likeVideo(@Header("Authorization") String token, @Field("data") String data);

    /**
     * No Authorization header; only the data field is sent.
     */
    @FormUrlEncoded
    @POST("api/report")
    Call<String> reportVideo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/follow/list")
    Call<String> getFollowList(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/follow")
    Call<String> followUser(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/follower/remove")
    Call<String> removeFollower(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/block")
    Call<String> blockUser(@Header("Authorization") String token, @Field("data") String data);

    /**
     * Same multipart rules as uploadVideo: named text parts plus one MultipartBody.Part for the
     * image.
     */
    @Multipart
    @POST("api/user/update")
    Call<String> updateProfile(@Header("Authorization") String token, @Part("name") RequestBody name,
                               @Part("gender") RequestBody gender, @Part("dob") RequestBody dob,
                               @Part("bio") RequestBody bio, @Part MultipartBody.Part profileImg);

    /**
     * Paged through a plain page query parameter rather than an encrypted data field.
     */
    @GET("api/notifications")
    Call<String> getNotifications(@Header("Authorization") String token, @Query("page") int page);

    /**
     * login and loginAgain send data without an Authorization header.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<String> login(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/login/again")
    Call<String> loginAgain(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/logout")
    Call<String> logout(@Header("Authorization") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/delete")
    Call<String> deleteAccount(@Header("Authorization") String token, @Field("data") String data);

    /**
     * registerDevice and updateSubscription also send only the data field, with no header.
     */
    @FormUrlEncoded
    @POST("api/device/register")
    Call<String> registerDevice(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/subscription")
    Call<String> updateSubscription(@Field("data") String data);
}
