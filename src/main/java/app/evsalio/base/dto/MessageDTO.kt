/*
 * Holds a mutable message record: a Long timestamp plus header and body strings.
 */
package app.evsalio.base.dto

data class MessageDTO (var timestamp: Long, var header: String, var body: String)
