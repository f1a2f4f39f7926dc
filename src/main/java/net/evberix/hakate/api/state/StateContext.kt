/*
 * Scope in which state work runs: it exposes a coroutine scope, launches and dispatches jobs,
 * hands out a StateDispatcher, and can be cancelled, merged or used to create a new context.
 */
package net.evberix.hakate.api.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import net.evberix.hakate.impl.state.MergedStateContextImpl

interface StateContext {
    val coroutineScope: CoroutineScope

    fun launch(block: suspend (sc: CoroutineScope) -> Unit): Job
    fun dispatcher(): StateDispatcher

    fun dispatch(block: suspend (sc: StateContext) -> Unit): Job

    /**
     * Lets code that has this context as receiver collect a state without passing the context
     * explicitly.
     */
    fun <T, R> State<T>.collect(
        defaultValue: R,
        block: suspend (sc: StateContext, value: T, prev: R) -> R,
    ): Job = this.collect(this@StateContext, defaultValue, block)

    fun <T> State<T>.collect(block: suspend (sc: StateContext, value: T) -> Unit): Job =
        this.collect(this@StateContext, block)

    fun cancel()

    fun merge(other: StateContext): StateContext {
        return MergedStateContextImpl(this, other)
    }

    fun newStateContext(): StateContext
}
