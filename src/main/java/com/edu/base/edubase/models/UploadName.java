package com.edu.base.edubase.models;

/**
 * One remote file name handed out by the server for an OSS upload.
 */
public class UploadName {
    private final String fileName;

    public UploadName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
