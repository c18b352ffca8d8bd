/*
 * Package-private holder of cause, error, feedback and url text for a log report.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;

public class UploadLogMsg implements MinifyDisabledObject
{
    String cause;
    String error;
    String feedback;
    String url;
}
