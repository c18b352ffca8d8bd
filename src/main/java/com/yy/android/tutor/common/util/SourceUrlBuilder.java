/*
 * Builds a query string that starts with the channel's source code. When a mobile number is given,
 * it appends the number, prefixed by the area code with any leading "00" removed, and the
 * URL-encoded token.
 */
package com.yy.android.tutor.common.util;

import com.edu.base.base.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SourceUrlBuilder {
  public static String buildSourceUrl(String mobile, String areaCode, String token) {
    String url = "source=" + ChannelCode.getChannelCode();
    // Without a mobile number only "source=..." is returned, and the area code and token are
    // ignored.
    if(StringUtils.isEmpty(mobile)) return url;
    // areaCode must not be null here. An area code such as "0086" becomes "86", so mobile
    // "13800000000" yields mobile=86-13800000000; an empty area code adds no prefix.
    if(!(areaCode.length() > 0)) areaCode = null;
    else if(areaCode.length() >= 2 && areaCode.substring(0, 2).equals("00")){
      areaCode = areaCode.substring(2);
    }
    if(!StringUtils.isEmpty(areaCode)) {
      mobile = areaCode + "-" + mobile;
    }
    String tokenStr = "";
    // A null token, or a failed encode, leaves "token=" empty.
    if(token != null){
      try {
        tokenStr = URLEncoder.encode(token, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    url += String.format("&mobile=%s&token=%s", mobile, tokenStr);
    return url;
  }
}
