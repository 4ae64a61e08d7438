/*
 * Holds one alert's settings as a status character and a maximum wait. The dialog treats '\0' and
 * 0 as off.
 */
package app.evsalio.base.dto;

import java.io.Serializable;

/**
 * POJO representing the data for an alert.
 */
public class BaseAlertDTO implements Serializable {
    protected char operatingStatus;
    protected int waitMax;

    /**
     * Leaves both fields at '\0' and 0, which reads as no alert set.
     */
    public BaseAlertDTO() { }

    public BaseAlertDTO(char operatingStatus, int waitMax) {
        this.operatingStatus = operatingStatus;
        this.waitMax = waitMax;
    }

    public char getOperatingStatus() {
        return operatingStatus;
    }

    public int getWaitMax() {
        return waitMax;
    }

    public void setOperatingStatus(char operatingStatus) {
        this.operatingStatus = operatingStatus;
    }

    public void setWaitMax(int waitMax) {
        this.waitMax = waitMax;
    }
}
