/*
 * Public facade that forwards coroutine creation and interception to IntrinsicsImpl. It reads the
 * suspension marker from its superclass, so callers reach all three operations through one class.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class IntrinsicsKt
    extends IntrinsicsKt__IntrinsicsKt

 {
  public static <R, T> Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R r, Continuation<? super T> completion) {
    return IntrinsicsImpl.createCoroutineUnintercepted(block, r, completion);
  }

  public static <T> Continuation<T> intercepted(Continuation<? super T> completion) {
    return IntrinsicsImpl.intercepted(completion);
  }

  public static Object getCOROUTINE_SUSPENDED() {
    // Callers compare a suspend call's return value against this marker to learn whether it
    // suspended.
    return IntrinsicsKt__IntrinsicsKt.getCOROUTINE_SUSPENDED();
  }
}
