/*
 * Read-only observable value tied to a StateContext; it can be read now, collected as a Job, and
 * turned into child or merged states.
 */
package net.evberix.hakate.api.state

import kotlinx.coroutines.Job

interface State<T> {
    val stateContext: StateContext
    fun currentValue(): T
    fun collect(context: StateContext, block: suspend (sc: StateContext, value: T) -> Unit): Job

    fun <R> collect(
        context: StateContext,
        defaultValue: R,
        block: suspend (sc: StateContext, value: T, prev: R) -> R,
    ): Job {
        // Each emission gets the previous block result; with default 0 and a block returning prev
        // plus value, values 2 then 3 give 2, then 5.
        var prev = defaultValue

        return collect(context) { sc: StateContext, value: T ->
            prev = block(sc, value, prev)
        }
    }

    fun <R> child(block: (value: T) -> R): State<R>
    fun <R> child(defaultValue: R, block: suspend (sc: StateContext, value: T, prev: R) -> R): State<R>

    fun <R> child(defaultValue: (value: T) -> R, block: suspend (sc: StateContext, value: T, prev: R) -> R): State<R> {

        return child(defaultValue(currentValue()), block)
    }

    fun <U, R> merge(state: State<U>, block: (value1: T, value2: U) -> R): State<R>
}
