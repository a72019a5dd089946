/*
 * Returns its argument unchanged, or throws NullPointerException when the argument is null.
 */
package support

object ObjectChecks {
    fun <T> verify(target: T?): T = target ?: throw NullPointerException()
}
