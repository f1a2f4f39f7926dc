/*
 * Tests state behaviour through a dispatcher on a root context built on runTest's background
 * scope, using runCurrent to let pending coroutines run before each assertion. They cover stored
 * values, collection and accumulation, derived and merged states, running work in a context, and
 * how cancelling root, child and merged contexts stops collections.
 */
package net.evberix.hakate

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.isActive
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import net.evberix.hakate.api.multi.MultiValue2
import net.evberix.hakate.api.multi.MultiValue3
import net.evberix.hakate.api.multi.mergeState
import net.evberix.hakate.impl.state.StateContextImpl
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

@OptIn(ExperimentalCoroutinesApi::class)
class StateTest {
    @Test
    fun holdsValue() = runTest {
        // backgroundScope is cancelled when the test body ends, so open collections cannot keep
        // runTest waiting.
        val dispatcher = StateContextImpl(backgroundScope).dispatcher()
        val state = dispatcher.newState(1)
        // A state made with no default value reads as null.
        assertNull(dispatcher.newState<String>().currentValue())
        state.set(2)
        assertEquals(2, state.currentValue())
        assertEquals(2, dispatcher.currentValue(state))
    }

    @Test
    fun collectsCurrentValueThenChanges() = runTest {
        val context = StateContextImpl(backgroundScope)
        val state = context.dispatcher().newState(1)
        val seen = mutableListOf<Int>()
        val sums = mutableListOf<Int>()
        // The repeated set of 2 is not seen a second time, so the list ends as 1, 2, 3 rather than
        // four entries.
        with(context) { state.collect { _, value -> seen += value } }
        // The accumulator starts at 0 and folds each distinct value: 0+1=1, 1+2=3, 3+3=6.
        state.collect(context, 0) { _, value, prev -> (prev + value).also { sums += it } }
        // Lets both collectors start and take the current value 1 before any set.
        runCurrent()
        for (value in listOf(2, 2, 3)) {
            state.set(value)
            runCurrent()
        }
        assertEquals(listOf(1, 2, 3), seen)
        assertEquals(listOf(1, 3, 6), sums)
    }

    @Test
    fun derivesChildStates() = runTest {
        val state = StateContextImpl(backgroundScope).dispatcher().newState(1)
        val doubled = state.child { it * 2 }
        // Folds from 0: 0+1=1, then 1+5=6.
        val total = state.child(0) { _, value, prev -> prev + value }
        // The first lambda seeds the value from the current 1, giving 10 at once; the folder then
        // adds 1 and later 5, reaching 16.
        val fromCurrent = state.child({ value: Int -> value * 10 }) { _, value, prev: Int -> prev + value }
        assertEquals(10, fromCurrent.currentValue())
        runCurrent()
        state.set(5)
        runCurrent()
        assertEquals(10, doubled.currentValue())
        assertEquals(6, total.currentValue())
        assertEquals(16, fromCurrent.currentValue())
    }

    @Test
    fun mergesStates() = runTest {
        val dispatcher = StateContextImpl(backgroundScope).dispatcher()
        val a = dispatcher.newState(1)
        val b = dispatcher.newState("x")
        val joined = a.merge(b) { x, y -> "$x$y" }
        val pair = mergeState(a, b)
        // The third part is a derived state, so once a becomes 2 it reads 4.
        val triple = mergeState(a, b, a.child { it * 2 })
        assertEquals("1x", joined.currentValue())
        runCurrent()
        a.set(2)
        b.set("y")
        runCurrent()
        assertEquals("2y", joined.currentValue())
        assertEquals(MultiValue2(2, "y"), pair.currentValue())
        assertEquals(MultiValue3(2, "y", 4), triple.currentValue())
    }

    @Test
    fun mergeDropsReplacedFirstValue() = runTest {
        val dispatcher = StateContextImpl(backgroundScope).dispatcher()
        val a = dispatcher.newState(1)
        val b = dispatcher.newState(10)
        val calls = mutableListOf<Pair<Int, Int>>()
        val sum = a.merge(b) { x, y -> calls += x to y; x + y }
        runCurrent()
        a.set(2)
        runCurrent()
        b.set(20)
        runCurrent()
        // After a moves to 2, the combiner must never pair the old 1 with the new 20.
        assertFalse(1 to 20 in calls, "calls: $calls")
        assertEquals(22, sum.currentValue())
    }

    @Test
    fun runsWorkInContext() = runTest {
        val context = StateContextImpl(backgroundScope)
        val ran = mutableListOf<String>()
        context.launch { ran += "launch" }
        // dispatch hands the block the context itself, checked by identity.
        context.dispatch { sc -> assertSame(context, sc); ran += "dispatch" }
        context.dispatcher().useState { sc -> assertSame(context, sc); ran += "useState" }
        runCurrent()
        // The three jobs run in the order they were started.
        assertEquals(listOf("launch", "dispatch", "useState"), ran)
    }

    @Test
    fun cancelEndsCollections() = runTest {
        val root = StateContextImpl(backgroundScope)
        val child = root.newStateContext()
        val other = root.newStateContext()
        val state = root.dispatcher().newState(1)
        val doubled = state.child { it * 2 }
        val inChild = mutableListOf<Int>()
        val inMerged = mutableListOf<Int>()
        state.collect(child) { _, value -> inChild += value }
        state.collect(other.merge(child)) { _, value -> inMerged += value }
        // Cancelling a merged context ends neither part, so other and root stay active.
        other.merge(root).cancel()
        runCurrent()
        // Ending child also ends the merged other-and-child context, so neither list receives 2.
        child.cancel()
        state.set(2)
        runCurrent()
        assertEquals(listOf(1), inChild)
        assertEquals(listOf(1), inMerged)
        // doubled lives in root, which is still active, so it follows the set to 2.
        assertEquals(4, doubled.currentValue())
        assertTrue(other.coroutineScope.isActive)
        // other's job is a child of root's job, so cancelling root also ends other and leaves
        // doubled at 4.
        root.cancel()
        state.set(3)
        runCurrent()
        assertEquals(4, doubled.currentValue())
        assertFalse(other.coroutineScope.isActive)
    }
}
