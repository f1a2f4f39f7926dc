/*
 * Binds state creation and work to one context: new states receive it, and useState runs its block
 * through that context's dispatch.
 */
package net.evberix.hakate.impl.state

import kotlinx.coroutines.Job
import net.evberix.hakate.api.state.MutableState
import net.evberix.hakate.api.state.State
import net.evberix.hakate.api.state.StateContext
import net.evberix.hakate.api.state.StateDispatcher

/**
 * Makes states that live in the given context.
 */
class StateDispatcherImpl(
    private val stateContext: StateContext,
) : StateDispatcher {
    override fun <T> newState(defaultValue: T): MutableState<T> = StateImpl(defaultValue, stateContext)

    override fun <T> currentValue(state: State<T>): T = state.currentValue()

    /**
     * The block's result is dropped; callers get only the Job, which is cancelled when the context
     * is cancelled.
     */
    override fun <T> useState(block: suspend (sc: StateContext) -> T): Job =
        stateContext.dispatch { block(it) }
}
