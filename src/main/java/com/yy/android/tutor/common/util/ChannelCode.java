/*
 * Maps a channel name to its numeric source code string. The switched value is the fixed string
 * "xiaomi", so getChannelCode returns "247".
 */
package com.yy.android.tutor.common.util;

import com.edu.base.base.utils.log.BaseLog;

public class ChannelCode {

  public static String getChannelCode() {
    switch ("xiaomi") {
      case "huawei":
        return "245";
      case "tencent":
        return "246";
      case "xiaomi":
        return "247";
      case "oppo":
        return "248";
      case "vivo":
        return "249";
      default:
        BaseLog.i("SourceConfig", "illegal channel xiaomi");
        return "";
    }
  }
}
