/*
 * Declares the Retrofit endpoints for listing employees, loading one employee's account state, and
 * clocking in and out. Every method sends the auth token and the employer id as headers.
 */
package com.prisanix.common.network.employee;

import com.prisanix.common.network.employee.model.ClockInRequest;
import com.prisanix.common.network.employee.model.ClockInResponse;
import com.prisanix.common.network.employee.model.ClockOutRequest;
import com.prisanix.common.network.employee.model.EmployeeListModel;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EmployeeListApi {
    // Headers set for retrofit requests
    @GET("api/v1/thin/employee")
    Call<EmployeeListModel> getEmployeeList(@Header("x-prisanix-authToken") String xAuth, @Header("x-prisanix-employerId") String xId);

    /**
     * Returns an RxJava Observable, so the Retrofit instance must have an RxJava 2 call adapter
     * registered; the Call methods need none.
     */
    @GET("api/v1/account/state/employee/{employeeId}")
    Observable<EmployerrDetails> getEmployeeDetails(@Header("x-prisanix-authToken") String xAuth, @Header("x-prisanix-employerId") String xId, @Path("employeeId") int employeeId);

    @POST("api/v2/timeentry/clock-in/")
    Call<ClockInResponse> clockIn(@Header("x-prisanix-authToken") String xAuth, @Header("x-prisanix-employerId") String xId, @Body ClockInRequest request);

    /**
     * Shares ClockInResponse with clockIn, so both answers are parsed with one model.
     */
    @POST("api/v2/timeentry/clock-out/")
    Call<ClockInResponse> clockOut(@Header("x-prisanix-authToken") String xAuth, @Header("x-prisanix-employerId") String xId, @Body ClockOutRequest request);
}
