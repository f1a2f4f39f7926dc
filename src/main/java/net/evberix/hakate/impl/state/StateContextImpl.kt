package net.evberix.hakate.impl.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import net.evberix.hakate.api.state.StateContext
import net.evberix.hakate.api.state.StateDispatcher

/**
 * Root context made from the caller's scope; every collection in it ends when the scope is cancelled.
 */
open class StateContextImpl(
    override val coroutineScope: CoroutineScope,
) : StateContext {
    override fun launch(block: suspend (sc: CoroutineScope) -> Unit): Job =
        coroutineScope.launch { block(this) }

    override fun dispatcher(): StateDispatcher = StateDispatcherImpl(this)

    override fun dispatch(block: suspend (sc: StateContext) -> Unit): Job =
        launch { block(this@StateContextImpl) }

    override fun cancel() {
        coroutineScope.cancel()
    }

    /**
     * The child's job is a child of this scope's job: it ends with this context, but can be cancelled alone.
     */
    override fun newStateContext(): StateContext =
        StateContextImpl(coroutineScope + Job(coroutineScope.coroutineContext[Job]))
}
