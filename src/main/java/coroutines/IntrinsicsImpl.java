package coroutines;

import c9.Function2;

import d9.Intrinsics;
import d9.TypeIntrinsics;

import q8.ResultKt;
import q8.Unit;

import u8.CoroutineContext;

import w8.RestrictedContinuationImpl;

class IntrinsicsImpl {
  /**
   * Builds a coroutine for block with receiver r that runs only once resumed; completion receives
   * its final result.
   */
  public static <R, T> u8.Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super u8.Continuation<? super T>, ? extends Object> block, R r, u8.Continuation<? super T> completion) {
    Intrinsics.d(block, "<this>");
    Intrinsics.d(completion, "completion");
    u8.Continuation probeCompletion = w8.DebugProbesKt.a(completion);
    // A compiled suspend lambda creates its own state machine directly.
    if (block instanceof w8.BaseContinuationImpl) {
      return ((w8.BaseContinuationImpl) block).create(r, probeCompletion);
    } else {
      final CoroutineContext context = probeCompletion.getContext();
      // Otherwise the block is wrapped in a two-state continuation; the restricted form is used
      // only when the context is empty.
      u8.Continuation continuation = context == u8.EmptyCoroutineContext.INSTANCE ? new RestrictedContinuationImpl(probeCompletion) {
        private int label;

        @Override
        protected Object invokeSuspend(Object it) {
          // Label 0 runs the block once, and label 1 passes its result through after a suspension.
          // Any later resume throws.
          switch (label) {
            case 0:
              label = 1;
              // Rethrows if the incoming result is a failure.
              ResultKt.throwOnFailure(it);
              return ((Function2<R, u8.Continuation<? super T>, Object>) TypeIntrinsics.a(block, 2)).invoke(r, this);
            case 1:
              label = 2;
              ResultKt.throwOnFailure(it);
              return it; // result
            default:
              throw new IllegalStateException("This coroutine had already completed".toString());
          }
        }
      } : new w8.ContinuationImpl(probeCompletion, context) {
        private int label;

        @Override
        protected Object invokeSuspend(Object it) {
          switch (label) {
            case 0:
              label = 1;
              ResultKt.throwOnFailure(it);
              return ((Function2<R, u8.Continuation<? super T>, Object>) TypeIntrinsics.a(block, 2)).invoke(r, this);
            case 1:
              label = 2;
              ResultKt.throwOnFailure(it);
              return it; // result
            default:
              throw new IllegalStateException("This coroutine had already completed".toString());
          }
        }
      };
      return continuation;
    }
  }


  /**
   * Returns the intercepted form for ContinuationImpl instances; any other continuation comes back
   * unchanged.
   */
  public static <T> u8.Continuation<T> intercepted(u8.Continuation<? super T> continuation) {
    Intrinsics.d(continuation, "<this>");

    w8.ContinuationImpl impl = continuation instanceof w8.ContinuationImpl ? (w8.ContinuationImpl)continuation : null;
    return impl != null ? (u8.Continuation<T>) impl.n() : (u8.Continuation<T>) continuation;
  }
}
