/*
 * Download payload that adds a list of Fastpass time records to the base download fields; the list
 * is stored and returned exactly as given.
 */
package app.evsalio.disneybase.dto;

import app.evsalio.base.dto.BaseDownloadDTO;

import java.util.List;

public class CustomDownloadDTO extends BaseDownloadDTO {
    private List<FastpassTimeDownloadDTO> fastpassTimes;

    public List<FastpassTimeDownloadDTO> getFastpassTimes() {
        return fastpassTimes;
    }

    public void setFastpassTimes(List<FastpassTimeDownloadDTO> fastpassTimes) {
        this.fastpassTimes = fastpassTimes;
    }
}
