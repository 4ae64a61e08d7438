/*
 * Carries an Int id with Int st and et values as a mutable data class.
 */
package app.evsalio.base.dto

data class ParkHoursDownloadDTO(var id: Int, var st: Int, var et: Int)
