/*
 * Builds and intercepts coroutine continuations for a two-argument suspend block.
 * createCoroutineUnintercepted either asks a compiled block to create its own state machine or
 * wraps an arbitrary function in a small two-state continuation. intercepted lets only
 * ContinuationImpl instances get their dispatcher-wrapped form.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

class IntrinsicsImpl {
  public static <R, T> Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R r, Continuation<? super T> completion) {
    Intrinsics.checkNotNullParameter(block, "<this>");
    Intrinsics.checkNotNullParameter(completion, "completion");
    // Every returned continuation resumes into the debug-probed completion rather than the raw
    // one.
    Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
    // Compiled suspend lambdas extend BaseContinuationImpl and can build their own state machine
    // from the receiver and completion.
    if (block instanceof BaseContinuationImpl) {
      return ((BaseContinuationImpl) block).create(r, probeCompletion);
    } else {
      final CoroutineContext context = probeCompletion.getContext();
      // The choice follows the completion's context. An empty context uses
      // RestrictedContinuationImpl, which carries no context. Any other context uses
      // ContinuationImpl, which keeps the context for interception.
      Continuation continuation = context == EmptyCoroutineContext.INSTANCE ? new RestrictedContinuationImpl(probeCompletion) {
        private int label;

        @Override
        protected Object invokeSuspend(Object it) {
          // State 0 runs the block with this continuation. If the block suspends, a later resume
          // enters state 1 and passes the block's result through. A third resume throws.
          switch (label) {
            case 0:
              label = 1;
              // Rethrows if the value passed to the first resume is a failure Result, before the
              // block runs.
              ResultKt.throwOnFailure(it);
              return ((Function2<R, Continuation<? super T>, Object>) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(r, this);
            case 1:
              label = 2;
              ResultKt.throwOnFailure(it);
              return it; // result
            default:
              throw new IllegalStateException("This coroutine had already completed");
          }
        }
      } : new ContinuationImpl(probeCompletion, context) {
        private int label;

        @Override
        protected Object invokeSuspend(Object it) {
          switch (label) {
            case 0:
              label = 1;
              ResultKt.throwOnFailure(it);
              return ((Function2<R, Continuation<? super T>, Object>) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(r, this);
            case 1:
              label = 2;
              ResultKt.throwOnFailure(it);
              return it; // result
            default:
              throw new IllegalStateException("This coroutine had already completed");
          }
        }
      };
      return continuation;
    }
  }


  public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
    Intrinsics.checkNotNullParameter(continuation, "<this>");

    // Other continuation types have no interceptor hook and are returned as they are.
    ContinuationImpl impl = continuation instanceof ContinuationImpl ? (ContinuationImpl)continuation : null;
    return impl != null ? (Continuation<T>) impl.intercepted() : (Continuation<T>) continuation;
  }
}
