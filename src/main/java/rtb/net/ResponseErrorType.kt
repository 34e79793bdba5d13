package rtb.net

/**
 * The kind of a failed bid request.
 */
enum class ResponseErrorType {
    UNKNOWN
}
