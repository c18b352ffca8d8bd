/*
 * Callback for a tapped index tip, with the tip and its index.
 */
package com.yy.android.tutor.student.views.areacode;

/**
 * 区号对应定位的标志点击事件
 */

public interface ITipsListener {

    void onClick(AreaCodeData areaCodeData, int position);
}
