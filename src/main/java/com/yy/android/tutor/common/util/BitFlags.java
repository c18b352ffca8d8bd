/*
 * Abstract holder of an int bit mask that subclasses extend. The add, remove and set methods
 * update mFlags and each reports, through contains, whether any of the given bits were set
 * beforehand.
 */
package com.yy.android.tutor.common.util;

public abstract class BitFlags {
  protected int mFlags;

  public BitFlags(final int flags) {
    mFlags = flags;
  }

  /**
   * 添加某个bit标识
   */
  public boolean addFlag(final int flag){
      boolean isContain = contains(flag);
      mFlags |= flag;
      // Returns true only if none of flag's bits were set before; with flags 0b0100,
      // addFlag(0b0110) returns false.
      return !isContain;
  }

  /**
   * 移除某个bit标识
   */
  public boolean removeFlag(final int flag){
      boolean isContain = contains(flag);
      mFlags &= ~flag;
      return isContain;
  }

  /**
   * 设置某个bit标识
   * @param contain 使用true 或 false
   */
  public boolean setFlag(final int flag, boolean contain){
      boolean isContain = contains(flag);
      if(contain){
          mFlags |= flag;
      }else{
          mFlags &= ~flag;
      }
      // As in removeFlag, the result is the prior state, whatever contain asks for.
      return isContain;
  }

  public boolean contains(final int flag) {
    // True when any bit of flag is set, not necessarily all of them; contains(0b11) with flags
    // 0b01 is true.
    return (flag & mFlags) > 0;
  }

  public int getFlags() {
    return mFlags;
  }
  public void setFlags(int flags) {
    mFlags = flags;
  }

  public String toString() {
    return "Bits: " + Integer.toBinaryString(mFlags);
  }
}
