/*
 * Declares the two Retrofit GET endpoints, wait_times and schedules, each sending the asOf
 * timestamp as a query parameter and returning a CustomDownloadDTO.
 */
package app.evsalio.disneybase;

import app.evsalio.disneybase.dto.CustomDownloadDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestCalls {
    // Queries to access web service

    @GET("wait_times")
    Call<CustomDownloadDTO> waitTimes(
            @Query("asOf") long updateTime
    );

    @GET("schedules")
    Call<CustomDownloadDTO> schedules(
            @Query("asOf") long updateTime
    );
}
