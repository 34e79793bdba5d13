/*
 * Holds an error's type, UNKNOWN unless given, and its text.
 */
package rtb.net

data class RTBResponseError(
    val errorType: ResponseErrorType = ResponseErrorType.UNKNOWN,
    val errorDescription: String
)
