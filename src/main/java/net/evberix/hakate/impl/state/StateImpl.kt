/*
 * Holds a value in a MutableStateFlow and builds derived states from it. Child and merged states
 * are new StateImpl instances, kept current by coroutines that a StateContext's dispatch launches
 * to collect this flow and pass results to set.
 */
package net.evberix.hakate.impl.state

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import net.evberix.hakate.api.state.MutableState
import net.evberix.hakate.api.state.State
import net.evberix.hakate.api.state.StateContext

class StateImpl<T>(
    defaultValue: T,
    override val stateContext: StateContext,
) : MutableState<T> {
    /**
     * Setting a value equal to the current one emits nothing, because MutableStateFlow compares
     * values by equality.
     */
    private val flow: MutableStateFlow<T> = MutableStateFlow(defaultValue)
    override fun collect(context: StateContext, block: suspend (StateContext, T) -> Unit): Job =
        context.dispatch { sc -> flow.collect { block(sc, it) } }

    override fun <R> child(defaultValue: R, block: suspend (StateContext, T, R) -> R): State<R> =
        StateImpl(defaultValue, stateContext).also {
            // Folds each parent value with the child's latest value; the collection receives the
            // current parent value first, so block runs once at start.
            collect(stateContext) { context, value -> it.set(block(context, value, it.flow.value)) }
        }

    override fun <R> child(block: (T) -> R): State<R> =
        StateImpl(block(flow.value), stateContext).also {
            // The first collected value is the current one, so block runs on it again after the
            // constructor call.
            collect(stateContext) { _, value -> it.set(block(value)) }
        }

    override fun set(value: T) {
        flow.value = value
    }

    override fun currentValue(): T = flow.value

    override fun <U, R> merge(state: State<U>, block: (T, U) -> R): State<R> {
        val mergedContext = stateContext.merge(state.stateContext)
        return StateImpl(
            block(currentValue(), state.currentValue()),
            mergedContext,
        ).also { newState ->
            // every value of this state replaces the earlier collection of the other state
            var other: Job? = null
            collect(mergedContext) { _, v1 ->
                other?.cancelAndJoin()
                other = state.collect(mergedContext) { _, v2 -> newState.set(block(v1, v2)) }
            }
        }
    }
}
