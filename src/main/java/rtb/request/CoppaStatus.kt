/*
 * COPPA status as an integer flag: 1 subject, 0 not.
 */
package rtb.request

enum class CoppaStatus(val value: Int) {
    SUBJECT_TO_COPPA(1),
    NOTSUBJECT_TO_COPPA(0)
}
