package app.evsalio.base;

import android.util.Log;
import android.widget.Toast;

import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dto.BaseDownloadDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class used to process returns from update queries in the background. This delegates result
 * processing to {@link MasterControl}.
 */
public class RetrieveResults implements Callback<BaseDownloadDTO> {
	/**
	 * Held until the callback fires, and used to reach the control and show a toast.
	 */
	private CommonActivity activity;

	public RetrieveResults(CommonActivity activity) {
		this.activity = activity;
	}

	/**
	 * This method is called after a completed background download attempt. A successful payload is
	 * handed to the control for processing; otherwise the response message is logged and shown.
	 *
	 * @param call     The background process that ran. This isn't used for anything here.
	 * @param response The response returned from the JSON feed.
	 */
	@Override
	public void onResponse(Call<BaseDownloadDTO> call, Response<BaseDownloadDTO> response) {
		if (response.isSuccessful()) {
			// Goes through the activity's current control, which updates the DAOs and signals the
			// activity.
			activity.getControl().processDownload(activity, response.body());
		} else {
			// lastUpdateTime is left unchanged, so the next request repeats the same asOf.
			Log.d("SVT", response.message());
			Toast.makeText(activity.getApplicationContext(), response.message(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method is called only for a failed background download attempt, and logs the error.
	 *
	 * @param call The background process that ran.
	 * @param t    The exception that stopped the retrieval process from completing.
	 */
	@Override
	public void onFailure(Call<BaseDownloadDTO> call, Throwable t) {
		// No toast or retry here; the next due tick of updateCurrentTime sends a new request.
		Log.d("SVT", t.toString());
		t.printStackTrace();
	}
}
