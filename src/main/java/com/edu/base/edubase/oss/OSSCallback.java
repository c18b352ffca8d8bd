/*
 * Callbacks an upload reports to: completion, failure, and progress percent.
 */
package com.edu.base.edubase.oss;

public interface OSSCallback {
    void OnSuccess();

    void OnError(Throwable throwable);

    void OnProgress(int percent);
}
