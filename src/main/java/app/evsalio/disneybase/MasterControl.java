package app.evsalio.disneybase;

import app.evsalio.base.Database;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dto.BaseDownloadDTO;
import app.evsalio.disneybase.dao.FastpassDAO;
import app.evsalio.disneybase.dao.FastpassTimeDAO;
import app.evsalio.disneybase.dto.CustomDownloadDTO;

/**
 * Adds fastpass handling to the base controller: alerts, menu routing, downloads and resets.
 */
public class MasterControl extends app.evsalio.base.MasterControl {

    public MasterControl(CommonActivity activity) {
        super(activity);
    }

    /**
     * FastpassTimeUtils.init must run here, before any countdown text is built, or its format
     * array is null.
     */
    protected void customInit(CommonActivity callingActivity) {
        settings = new UserSettings(callingActivity.getResources());

        // custom alert sub-class
        alertHandler = new CustomAlertHandler();
    
        // custom routing methods for updated menu items
        menuRouter = new MenuRouter();

        // get fastpass text values
        FastpassTimeUtils.init(callingActivity.getResources());

        // prime the fastpass DAO
        FastpassDAO.init();

        // custom DAO's used to build in-memory lists containing waits + fastpass times
        FastpassTimeDAO.init();

    }

    /**
     * Both requests send lastUpdateTime as asOf and complete asynchronously in RetrieveResults.
     * Any other Dataset value sends no request.
     */
    protected void getUpdates(CommonActivity callingActivity, CommonActivity.Dataset target) {

        switch (target) {
            case PERIODIC:
                callingActivity.getRetrofit().create(RestCalls.class).waitTimes(lastUpdateTime).enqueue(new RetrieveResults(callingActivity));
                break;

            case DAILY:
                callingActivity.getRetrofit().create(RestCalls.class).schedules(lastUpdateTime).enqueue(new RetrieveResults(callingActivity));
                break;
        }
    }

    public void processDownload(CommonActivity callingActivity, BaseDownloadDTO download) {

        // download custom entities from the master downloadDTO
        CustomDownloadDTO customDownload = (CustomDownloadDTO) download;

        // fastpass times not always present in data
        if (customDownload.getFastpassTimes() != null) {
            // Fastpass alerts are counted before the base class processes the rest of the
            // download.
            alertCount += FastpassTimeDAO.updateFastpassTimes(callingActivity, customDownload.getFastpassTimes());
        }

        // let the base class process the rest of the download
        super.processDownload(callingActivity, download);
    }

    protected void resetValues(int parkId, boolean newDay) {
        // process base platform's reset values
        super.resetValues(parkId, newDay);

        // reset fastpass times
        FastpassTimeDAO.resetFastpassTimes(parkId, newDay);

        // full reset clears saved fastpasses as well
        if (newDay) {
            // The condition "1 = 1" matches every row, so all saved fastpasses are removed.
            Database.delete(Utilities.USER_DB_ID, "my_fastpasses", "1 = 1", null);
        }
    }
}
