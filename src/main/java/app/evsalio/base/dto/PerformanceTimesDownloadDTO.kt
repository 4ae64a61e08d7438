/*
 * Holds an Int id and an Int st value in a mutable data class.
 */
package app.evsalio.base.dto

data class PerformanceTimesDownloadDTO(var id: Int, var st: Int)
