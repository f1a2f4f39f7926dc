/*
 * Combines three states: the first two are paired with the two-state mergeState, then the merge
 * extension unpacks that pair and adds the third value to form a MultiValue3.
 */
@file:JvmName("MultiValue3Kt")

package net.evberix.hakate.api.multi

import net.evberix.hakate.api.state.State

fun <T, U, V> mergeState(
    state1: State<T>,
    state2: State<U>,
    state3: State<V>,
): State<MultiValue3<T, U, V>> {
    return mergeState(state1, state2)
        .merge(state3)
}

fun <T, U, V> State<MultiValue2<T, U>>.merge(
    state3: State<V>,
): State<MultiValue3<T, U, V>> {
    return merge(
        state3
    ) { s1: MultiValue2<T, U>, s2: V ->
        MultiValue3(
            s1.first,
            s1.second,
            s2,
        )
    }
}
