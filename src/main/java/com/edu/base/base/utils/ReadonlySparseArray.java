/*
 * Exposes a SparseArray through lookups only. By default the entries are copied, so later changes
 * to the source are not seen. Passing ref=true shares the caller's instance instead, which does
 * reflect them.
 */
package com.edu.base.base.utils;

import android.util.SparseArray;

public class ReadonlySparseArray<T> {

  private final SparseArray<T> mSparseArray;

  public ReadonlySparseArray(final SparseArray<T> sa, boolean ref) {
    if (ref) {
      mSparseArray = sa;
      return;
    }

    mSparseArray = new SparseArray<T>(sa.size());

    for (int i = 0; i < sa.size(); i ++) {
      mSparseArray.put(sa.keyAt(i), sa.valueAt(i));
    }
  }

  public ReadonlySparseArray(final SparseArray<T> sa) {
    this(sa, false);
  }

  public T get(int key) {
    return mSparseArray.get(key);
  }

  public T get(int key, T defaultValue) {
    return mSparseArray.get(key, defaultValue);
  }
}
