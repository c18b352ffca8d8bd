package com.edu.base.base.utils.date;

import org.joda.time.DateTime;

/**
 * A wrapper class for time in milliseconds and microseconds
 */
public class DateWithMicroSec {
  /**
   * DateTime holds only milliseconds, so the sub-millisecond part is carried beside it.
   */
  public final DateTime time;

  // [Joda] 1000 microseconds is 1 millisecond
  public final int microseconds;

  public DateWithMicroSec(DateTime time, int microseconds) {
    this.time = time;
    this.microseconds = microseconds;
  }
}
