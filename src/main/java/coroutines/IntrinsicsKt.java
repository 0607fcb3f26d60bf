package coroutines;

import c9.Function2;

import q8.Unit;

/**
 * Static entry points that forward to IntrinsicsImpl or the parent class, so callers need only
 * this class.
 */
public final class IntrinsicsKt
    extends IntrinsicsKt__IntrinsicsKt

 {
  public static <R, T> u8.Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super u8.Continuation<? super T>, ? extends Object> block, R r, u8.Continuation<? super T> completion) {
    return IntrinsicsImpl.createCoroutineUnintercepted(block, r, completion);
  }

  public static <T> u8.Continuation<T> intercepted(u8.Continuation<? super T> completion) {
    return IntrinsicsImpl.intercepted(completion);
  }

  public static Object getCOROUTINE_SUSPENDED() {
    return IntrinsicsKt__IntrinsicsKt.getCOROUTINE_SUSPENDED();
  }
}
