/*
 * Gson model for a list of ErrorExercise entries under "list" with a "total" count; Lombok
 * generates the accessors.
 */
package com.edu.base.edubase.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ErrorExerciseBatch {
    @Getter
    @Setter
    @SerializedName("list")
    private List<ErrorExercise> list = null;

    @Getter
    @Setter
    @SerializedName("total")
    private int total;
}
