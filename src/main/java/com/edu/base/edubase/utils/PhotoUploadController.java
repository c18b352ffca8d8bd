/*
 * A single shared instance holds the upload list, and each list method locks that instance. This
 * keeps a scan for the next upload and a removal of completed ones from running at the same time
 * on different threads.
 */
package com.edu.base.edubase.utils;

import com.edu.base.edubase.models.PhotoUpload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The queue of wrong-question photos that UploadService uploads one by one.
 */
public class PhotoUploadController {

    private static final PhotoUploadController sInstance = new PhotoUploadController();

    private final List<PhotoUpload> mUploads = new ArrayList<>();

    public static PhotoUploadController getInstance() {
        return sInstance;
    }

    /**
     * The first photo waiting for upload, or null.
     */
    public synchronized PhotoUpload getNextUpload() {
        // The list is scanned in order, so the earliest waiting photo comes first and photos in
        // other states are skipped.
        for (PhotoUpload upload : mUploads) {
            if (upload.getUploadState() == PhotoUpload.STATE_UPLOAD_WAITING) {
                return upload;
            }
        }
        return null;
    }

    public synchronized boolean hasWaitingUploads() {
        return getNextUpload() != null;
    }

    public synchronized void removeUploadCompleted() {
        // Removing through the iterator allows entries to be deleted during the loop without a
        // ConcurrentModificationException.
        for (Iterator<PhotoUpload> it = mUploads.iterator(); it.hasNext(); ) {
            if (it.next().getUploadState() == PhotoUpload.STATE_UPLOAD_COMPLETED) {
                it.remove();
            }
        }
    }
}
