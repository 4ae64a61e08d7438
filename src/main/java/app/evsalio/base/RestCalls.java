package app.evsalio.base;

import app.evsalio.base.dto.BaseDownloadDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * These are the basic REST calls that the Retrofit library will need to retrieve data from the
 * remote JSON feed. There are two -- one for retrieving park schedules, and another for
 * retrieving wait times.
 */
public interface RestCalls {
	/**
	 * Retrieves park schedules and related information.
	 *
	 * @param asOf The time of the last successful update, used as the filter when retrieving
	 *             updates.
	 * @return A {@link Call} for the {@link BaseDownloadDTO} to retrieve.
	 */
	@GET("schedules")
	Call<BaseDownloadDTO> schedules(@Query("asOf") long asOf);

	/**
	 * Retrieves wait time updates for the park.
	 *
	 * @param asOf The time of the last successful update, used as the filter when retrieving
	 *             updates.
	 * @return A {@link Call} for the {@link BaseDownloadDTO} to retrieve.
	 */
	@GET("wait_times")
	Call<BaseDownloadDTO> waitTimes(@Query("asOf") long asOf);
}
