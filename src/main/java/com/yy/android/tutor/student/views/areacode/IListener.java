/*
 * Callback for a tapped area row, with its data and position.
 */
package com.yy.android.tutor.student.views.areacode;

public interface IListener {

    void onClick(AreaCodeData areaCodeData, int position);
}
