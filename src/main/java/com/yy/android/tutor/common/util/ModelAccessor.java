/*
 * Static shortcuts to BaseModelHelper for the signed-in user's role, mobile number and business
 * configuration; each returns the helper's result unchanged.
 */
package com.yy.android.tutor.common.util;

import com.edu.base.edubase.models.BizConfigs;
import com.edu.base.edubase.models.Role;
import com.edu.base.edubase.utils.BaseModelHelper;

public class ModelAccessor {
  public static Role getRole() {
    return BaseModelHelper.amIRole();
  }

  public static String getMyMobile() {
    return BaseModelHelper.myMobile();
  }

  public static BizConfigs getBizConfigs() {
    return BaseModelHelper.getBizConfigs();
  }
}
