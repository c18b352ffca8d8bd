/*
 * Wraps one boolean flag fixed at construction, with no getter or setter shown.
 */
package com.yy.android.tutor.student.views.v3.data;

import com.edu.base.base.interfaces.MinifyDisabledObject;

public class RefreshData implements MinifyDisabledObject {
    private boolean refresh;

    public RefreshData(boolean refresh){
        this.refresh = refresh;
    }
}
