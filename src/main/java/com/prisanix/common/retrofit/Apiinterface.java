/*
 * Declares the time-clock backend's HTTP endpoints as a Retrofit service interface. Retrofit
 * generates the implementation, and each method returns a Call that has not run yet. The caller
 * runs it with execute or enqueue, and the converter set on the Retrofit instance maps the
 * response into the declared model type. Except for authentication, every endpoint takes the
 * session's auth token and employer id as headers on each call, so no state is kept between
 * requests.
 */
package com.prisanix.common.retrofit;

import com.prisanix.common.EmpBody;
import com.prisanix.common.EmpSaveBody;
import com.prisanix.common.TimezoneClass.Timezone;
import com.prisanix.common.mod.Jobcode;
import com.prisanix.common.model2.DetailEmployee;
import com.prisanix.common.model3.Addempdata;
import com.prisanix.common.model4.Archive;
import com.prisanix.common.model5.Archivelist;
import com.prisanix.common.model6.Active;
import com.prisanix.common.model7.Delete;
import com.prisanix.common.model8.Emplistdata;
import com.prisanix.common.retrofit.auth.Auth;
import com.prisanix.common.retrofit.clockin.Clockin;
import com.prisanix.common.retrofit.clockout.Clockout;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with "/" resolve from the host root of the base URL and drop any path segment
 * the base URL carries. A path without the slash is appended to the base URL's own path.
 */
public interface Apiinterface {

    /**
     * Sign-in request. It is the only endpoint that sends a developer token instead of the
     * employer id and auth token, and it is the only relative path, so it resolves under the base
     * URL's path.
     */
    @POST("account/authenticate")
    Call<Auth> getuser(@Header("x-prisanix-developertoken") String x_prisanix_developertoken,
                       @Header("accept") String accept,
                       @Header("content-type") String content_type,
                       @Body JsonObject user_credential);

    /**
     * Team login posts a JSON body with the employer id and auth token. The int employer id is
     * sent as its decimal string.
     */
    @POST("/api/v1/employer/team/login")
    Call<Team> getData(@Header("Accept") String accept,
                       @Header("Content-Type") String contentType,
                       @Header("x-prisanix-employerId") int employerId,
                       @Header("x-prisanix-authToken") String key,
                       @Body JsonObject requestbody);

    /**
     * The employee list sends only the two auth headers; no Accept or Content-Type header is
     * passed by the caller.
     */
    @GET("/api/v1/thin/employee")
    Call<Emplistdata> getlist(@Header("x-prisanix-authToken") String authToken,
                              @Header("x-prisanix-employerId") int employerId);

    /**
     * The type argument becomes the query string, so passing "x" requests
     * /api/v1/datatags?ez-entity-type=x. A null value leaves the parameter out.
     */
    @GET("/api/v1/datatags")
    Call<Jobcode> getjobcodelist(
            @Header("Accept") String accept,
            @Header("Content-Type") String content_type,
            @Header("x-prisanix-employerId") int id,
            @Header("x-prisanix-authToken") String token,
            @Query("ez-entity-type") String type);

    /**
     * The id fills {employeeId} and the timezone is added as a query parameter, so id 42 with
     * "UTC" requests /api/v1/account/state/employee/42?timezone=UTC. The response maps to
     * Timezone.
     */
    @GET("/api/v1/account/state/employee/{employeeId}")
    Call<Timezone> getjobcode(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int id,
            @Header("x-prisanix-authToken") String token,
            @Path("employeeId") int employeeId,
            @Query("timezone") String timezone);

    /**
     * The id is a boxed Integer. Retrofit rejects a null path value with an
     * IllegalArgumentException.
     */
    @DELETE("/api/v1/archive/employee/remove/{employeeId}")
    Call<Delete> delete(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Path("employeeId") Integer employeeId);

    @HTTP(method = "DELETE", path = "/api/v1/account/{employeeId}", hasBody = true)
    Call<DeleteAccount> deleteAccount(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Path("employeeId") Integer employeeId,
            @Body RequestBody requestbody);

    /**
     * Creates an employee by posting an EmpBody, which the converter serializes into the request
     * body.
     */
    @POST("/api/v1/employer/employee")
    Call<Addempdata> getemp(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Body EmpBody requestbody);

    /**
     * Clock-in and clock-out use the same headers and JsonObject body on the v2 time-entry routes.
     * They differ only in path and response type.
     */
    @POST("/api/v2/timeentry/clock-in")
    Call<Clockin> getclockin(@Header("Accept") String accept,
                             @Header("Content-Type") String contentType,
                             @Header("x-prisanix-employerId") int employerId,
                             @Header("x-prisanix-authToken") String key,
                             @Body JsonObject requestbody);

    /**
     * Archives an employee by id. The POST has no body parameter, only headers and the path id.
     */
    @POST("/api/v1/archive/employee/{employeeId}")
    Call<Archive> postarchive(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String authToken,
            @Path("employeeId") int employeeId);

    /**
     * Jobs are archived with PUT on the datatags route, while employees use POST on the archive
     * route. Both responses map to Archive.
     */
    @PUT("/api/v1/datatags/archive/{jobId}")
    Call<Archive> postJobArchive(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String authToken,
            @Path("jobId") int jobId);


    @POST("/api/v2/timeentry/clock-out")
    Call<Clockout> getclockout(@Header("Accept") String accept,
                               @Header("Content-Type") String contentType,
                               @Header("x-prisanix-employerId") int employerId,
                               @Header("x-prisanix-authToken") String key,
                               @Body JsonObject requestbody);

    /**
     * Reads one employee from the same path that senddetail writes with PUT.
     */
    @GET("/api/v1/employer/employee/{employeeId}")
    Call<DetailEmployee> getdetail(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Path("employeeId") int employeeId);

    /**
     * Updates the employee at that path with an EmpSaveBody and parses the reply as the same
     * DetailEmployee type used by the read.
     */
    @PUT("/api/v1/employer/employee/{employeeId}")
    Call<DetailEmployee> senddetail(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Path("employeeId") int employeeId,
            @Body EmpSaveBody requestbody);

    /**
     * Reverses postarchive for an employee, again with a nullable Integer id and no body.
     */
    @POST("/api/v1/archive/employee/unarchive/{employeeId}")
    Call<Active> activate(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Path("employeeId") Integer employeeId);

    /**
     * Reverses postJobArchive for a job, using PUT on the datatags unarchive route.
     */
    @PUT("/api/v1/datatags/unarchive/{jobId}")
    Call<Active> activateJob(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key,
            @Path("jobId") Integer jobId);

    /**
     * Lists archived employees. It takes no id, only the four standard headers.
     */
    @GET("/api/v1/archive/employee")
    Call<Archivelist> getarchive(
            @Header("Accept") String accept,
            @Header("Content-Type") String contentType,
            @Header("x-prisanix-employerId") int employerId,
            @Header("x-prisanix-authToken") String key);

}
