/*
 * Alert settings that add a Fastpass offset time to the operating status and maximum wait
 * inherited from the base alert class.
 */
package app.evsalio.disneybase.dto;

import app.evsalio.base.dto.BaseAlertDTO;

public class CustomAlertDTO extends BaseAlertDTO {
    private int fastpassOffsetTime;

    public CustomAlertDTO() {
    }

    /**
     * Assigns the inherited operatingStatus and waitMax fields directly, so the base class must
     * expose them to subclasses.
     */
    public CustomAlertDTO(char operatingStatus, int waitMax, int fastpassOffsetTime) {
        this.operatingStatus = operatingStatus;
        this.waitMax = waitMax;
        this.fastpassOffsetTime = fastpassOffsetTime;
    }

    public int getFastpassOffsetTime() {
        return fastpassOffsetTime;
    }

    public void setFastpassOffsetTime(int fastpassOffsetTime) {
        this.fastpassOffsetTime = fastpassOffsetTime;
    }
}
