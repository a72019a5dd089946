/*
 * A single-method callback that a lambda can implement, such as the noisy-audio action that
 * PlayerScreen registers.
 */
package events

fun interface BroadcastHandler {
    fun handle()
}
