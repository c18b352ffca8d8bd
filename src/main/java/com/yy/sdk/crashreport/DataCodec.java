package com.yy.sdk.crashreport;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The form field "data" of every report carries the report JSON as Base64 of its UTF-8 bytes.
 */
public class DataCodec
{
  public static class DataEncoder
  {
    public static String encode(String json)
    {
      return json == null ? "" : Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
  }
}
