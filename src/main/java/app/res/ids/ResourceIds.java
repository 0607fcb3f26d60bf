/*
 * Groups three fixed int constants used as resource IDs.
 */
package app.res.ids;

public final class ResourceIds {
  public static final int resourceIdOne = 0x7f0900d0;

  public static final int resourceIdThree = 0x7f0901f5;

  public static final int resourceIdTwo = 0x7f09019b;
}
