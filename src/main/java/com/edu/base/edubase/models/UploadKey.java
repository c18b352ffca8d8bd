/*
 * Holds the details needed for an upload: an authorization string, a bucket name, an expiry time
 * and a target file name, each read and written through a getter and setter.
 */
package com.edu.base.edubase.models;

public class UploadKey
{
    private String mAuthorization;
    private String mBucketName;
    private long mExpireTime;
    private String mFileName;

    public UploadKey()
    {
    }

    public String getAuthorization()
    {
        return mAuthorization;
    }

    public String getBucketName()
    {
        return mBucketName;
    }

    public long getExpireTime()
    {
        return mExpireTime;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public void setAuthorization(String authorization)
    {
        mAuthorization = authorization;
    }

    public void setBucketName(String bucketName)
    {
        mBucketName = bucketName;
    }

    public void setExpireTime(long expireTime)
    {
        mExpireTime = expireTime;
    }

    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }

    @Override
    public String toString()
    {
        // The expiry time is not included in this text.
        return "UploadKey{" + "bucketName='" + mBucketName + '\'' +
                ", fileName='" + mFileName + '\'' +
                ", authorization='" + mAuthorization + '\'' + '}';
    }
}
