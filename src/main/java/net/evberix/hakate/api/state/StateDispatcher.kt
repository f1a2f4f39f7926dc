/*
 * Creates mutable states, reads a state's value and runs blocks that use state; the no-argument
 * newState starts at null.
 */
package net.evberix.hakate.api.state

import kotlinx.coroutines.Job

interface StateDispatcher {
    fun <T> newState(): MutableState<T?> = newState(null)
    fun <T> newState(defaultValue: T): MutableState<T>

    fun <T> currentValue(state: State<T>): T

    fun <T> useState(block: suspend (sc: StateContext) -> T): Job
}
