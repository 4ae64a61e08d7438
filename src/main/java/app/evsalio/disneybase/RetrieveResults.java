/*
 * Receives the result of a download call: a successful response passes its body to the activity's
 * control object for processing, an error status is logged and shown to the user, and a failed
 * call is only logged.
 */
package app.evsalio.disneybase;

import android.util.Log;
import android.widget.Toast;

import app.evsalio.base.activity.CommonActivity;
import app.evsalio.disneybase.dto.CustomDownloadDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrieveResults implements Callback<CustomDownloadDTO> {

    private CommonActivity activity;

    public RetrieveResults(CommonActivity callingActivity) {
        activity = callingActivity;
    }

    public void onResponse(Call<CustomDownloadDTO> call, Response<CustomDownloadDTO> response) {

        // isSuccessful is true only for HTTP status codes in the 200 to 299 range.
        if (response.isSuccessful()) {

            // processing complete, notify downstream calls
            activity.getControl().processDownload(activity, response.body());

        } else {

            Log.d("SVT", response.message());
            // show the error message to the user
            Toast.makeText(activity.getApplicationContext(), response.message(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Retrofit calls this for network errors or failures while building the request or reading the
     * response; the user sees no message.
     */
    public void onFailure(Call<CustomDownloadDTO> call, Throwable t) {
        Log.d("SVT", t.toString());
        t.printStackTrace();
    }
}
