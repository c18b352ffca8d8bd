package com.edu.base.edubase.models;

import com.google.gson.a.c;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * list stays null until set. total is set on its own and is not derived from list size.
 */
public class ErrorExerciseBatch {
    @Getter
    @Setter
    @c(a = "list")
    private List<ErrorExercise> list = null;

    @Getter
    @Setter
    @c(a = "total")
    private int total;
}
