/*
 * Debug logging entry points whose bodies discard every message passed in.
 */
package com.torvero.android.timessquare;

final class Logr {

  @SuppressWarnings("unused")
  public static void d(String s) {
  }

  @SuppressWarnings("unused")
  public static void d(String fmt, Object... args) {
  }
}
