/*
 * Exercises the package's IntrinsicsKt: createCoroutineUnintercepted over a compiled suspend
 * lambda and over a plain two-argument function, together with intercepted and
 * getCOROUTINE_SUSPENDED. Each coroutine reports to a Completion that records every Result. The
 * tests check that nothing runs before the first resume, that a block returning
 * COROUTINE_SUSPENDED passes on a result given later, and that an interceptor in the completion's
 * context wraps the continuation.
 */
package coroutines

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

class IntrinsicsKtTest {
    /**
     * Records each result instead of rethrowing, so a failure delivered to the completion shows up
     * as a failed Result.
     */
    private class Completion(override val context: CoroutineContext) : Continuation<Int> {
        val results = ArrayList<Result<Int>>()
        override fun resumeWith(result: Result<Int>) {
            results.add(result)
        }
    }

    /**
     * An ordinary function object rather than a suspend lambda, so createCoroutineUnintercepted
     * has to wrap it. It returns the receiver's length and never suspends.
     */
    private val length = object : (String, Continuation<Int>) -> Any? {
        override fun invoke(receiver: String, continuation: Continuation<Int>): Any? = receiver.length
    }

    @Test
    fun compiledSuspendLambdaRunsOnceResumed() {
        val block: suspend String.() -> Int = { length * 2 }
        val completion = Completion(EmptyCoroutineContext)
        // A suspend extension lambda compiles to a function of receiver and continuation, and this
        // cast passes it in that form.
        @Suppress("UNCHECKED_CAST")
        val coroutine = IntrinsicsKt.createCoroutineUnintercepted(
            block as (String, Continuation<Int>) -> Any?, "abc", completion)
        // Creating the coroutine runs nothing; the block starts only on resume.
        assertEquals(0, completion.results.size)

        coroutine.resume(Unit)
        // "abc" has length 3, doubled to 6.
        assertEquals(listOf(Result.success(6)), completion.results)
    }

    @Test
    fun plainFunctionRunsOnceResumed() {
        val completion = Completion(EmptyCoroutineContext)
        val coroutine = IntrinsicsKt.createCoroutineUnintercepted(length, "abcd", completion)
        assertEquals(0, completion.results.size)

        coroutine.resume(Unit)
        assertEquals(listOf(Result.success(4)), completion.results)
        // EmptyCoroutineContext has no interceptor, so intercepted returns the same continuation.
        assertSame(coroutine, IntrinsicsKt.intercepted(coroutine))
    }

    @Test
    fun suspendedBlockHandsItsResultOnAndAResumeAfterThatFails() {
        var suspended: Continuation<Int>? = null
        // Keeps the continuation it was given and returns the suspension marker, so the completion
        // waits until suspended is resumed.
        val later = object : (String, Continuation<Int>) -> Any? {
            override fun invoke(receiver: String, continuation: Continuation<Int>): Any? {
                suspended = continuation
                return IntrinsicsKt.getCOROUTINE_SUSPENDED()
            }
        }
        val completion = Completion(EmptyCoroutineContext)
        val coroutine = IntrinsicsKt.createCoroutineUnintercepted(later, "ab", completion)
        coroutine.resume(Unit)
        assertEquals(0, completion.results.size)

        // The function has already returned the marker, so resuming with 7 delivers 7 straight to
        // the completion.
        suspended!!.resume(7)
        assertEquals(listOf(Result.success(7)), completion.results)
        // Resuming the started coroutine a second time reaches the completion as an
        // IllegalStateException instead of being thrown to the caller.
        coroutine.resume(Unit)
        assertTrue(completion.results[1].exceptionOrNull() is IllegalStateException)
        // The marker is the stdlib's own object, so identity checks against it hold.
        assertSame(kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED, IntrinsicsKt.getCOROUTINE_SUSPENDED())
    }

    @Test
    fun plainFunctionInAContextWithAnInterceptor() {
        val intercepted = ArrayList<Continuation<*>>()
        // The wrapper records which continuation was intercepted and then resumes that
        // continuation unchanged.
        val interceptor = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
            override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
                Continuation(continuation.context) { intercepted.add(continuation); continuation.resumeWith(it) }
        }
        val completion = Completion(interceptor)
        val coroutine = IntrinsicsKt.createCoroutineUnintercepted(length, "ab", completion)

        IntrinsicsKt.intercepted(coroutine).resume(Unit)
        // The interceptor saw the created coroutine itself, exactly once, and "ab" still gives 2.
        assertEquals(listOf<Continuation<*>>(coroutine), intercepted)
        assertEquals(listOf(Result.success(2)), completion.results)
    }
}
