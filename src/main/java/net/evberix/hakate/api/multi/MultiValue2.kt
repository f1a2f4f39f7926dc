/*
 * Immutable pair holding two values of independent types.
 */
package net.evberix.hakate.api.multi

data class MultiValue2<T, U>(
    val first: T,
    val second: U,
)
