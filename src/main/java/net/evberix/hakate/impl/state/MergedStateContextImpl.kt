package net.evberix.hakate.impl.state

import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import net.evberix.hakate.api.state.StateContext

/**
 * Context for what depends on both parts: it ends when either part ends, and cancelling it ends
 * neither part.
 */
class MergedStateContextImpl(
    first: StateContext,
    second: StateContext,
) : StateContextImpl(first.newStateContext().coroutineScope) {
    init {
        val handle = second.coroutineScope.coroutineContext[Job]?.invokeOnCompletion { cancel() }
        coroutineScope.coroutineContext.job.invokeOnCompletion { handle?.dispose() }
    }
}
