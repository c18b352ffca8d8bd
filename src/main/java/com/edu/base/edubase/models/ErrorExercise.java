package com.edu.base.edubase.models;

import com.google.gson.annotations.SerializedName;

/**
 * A wrong-question photo of one subject: the body and the reply of the errorExercise endpoint.
 * The server gives it an id above 0 once it is stored.
 */
public class ErrorExercise {
    @SerializedName("id")
    private int id;

    @SerializedName("subject")
    private int subject;

    @SerializedName("image")
    private String image;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    public int getId() {
        return id;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
