/*
 * Combines two states into one whose value is a MultiValue2 of both, built through State.merge.
 */
@file:JvmName("MultiValue2Kt")

package net.evberix.hakate.api.multi

import net.evberix.hakate.api.state.State

fun <T, U> mergeState(
    state1: State<T>,
    state2: State<U>,
): State<MultiValue2<T, U>> {
    return state1.merge(
        state2
    ) { s1: T, s2: U ->
        MultiValue2(
            s1,
            s2,
        )
    }
}
