package com.yy.sdk.crashreport;

/**
 * A crash report; CrashType names the kinds of crash by the codes the writers pass.
 */
public class CrashInfo extends BaseCrashInfo
{
  public enum CrashType
  {
    JAVA_CRASH(1), ANR_CRASH(31);

    public final int code;

    CrashType(int code)
    {
      this.code = code;
    }

    public static CrashType valueOf(int code)
    {
      for (CrashType type : values())
        if (type.code == code)
          return type;
      throw new IllegalArgumentException("unknown crash type " + code);
    }
  }
}
