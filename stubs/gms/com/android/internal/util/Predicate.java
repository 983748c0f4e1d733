/*
 * Stand-in for the hidden platform interface com.android.internal.util.Predicate, which
 * android-all 15 no longer holds. Only the member the app calls.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
