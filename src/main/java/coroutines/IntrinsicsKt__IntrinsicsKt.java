/*
 * Returns the stdlib's COROUTINE_SUSPENDED marker, which a suspend call returns to say it will
 * resume later.
 */
package coroutines;

/**
 * Stands in for the stdlib's package-private part of the same name, which Java can't extend; it
 * hands on to the stdlib's IntrinsicsKt.
 */
class IntrinsicsKt__IntrinsicsKt {
  public static Object getCOROUTINE_SUSPENDED() {
    return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
  }
}
