/*
 * Holds an Int id, a String nm, and Int pk and vn fields, all mutable.
 */
package app.evsalio.base.dto

data class PerformanceDownloadDTO(var id: Int, var nm: String, var pk: Int, var vn: Int)
