/*
 * State whose value can also be replaced through set.
 */
package net.evberix.hakate.api.state

interface MutableState<T> : State<T> {
    fun set(value: T)
}
