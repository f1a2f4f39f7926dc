/*
 * Immutable triple holding three values of independent types.
 */
package net.evberix.hakate.api.multi

data class MultiValue3<T, U, V>(
    val first: T,
    val second: U,
    val third: V,
)
