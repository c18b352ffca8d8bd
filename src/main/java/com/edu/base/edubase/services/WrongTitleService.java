/*
 * Wraps three HTTP endpoints as RxJava Observables: a batch of error exercises filtered by
 * subject, creation time and limit, submission of one error exercise, and a student's subject ids.
 * Each public method builds a Retrofit proxy of the private interface through RxServiceBuilder and
 * passes its arguments through unchanged. No state is shared between calls.
 */
package com.edu.base.edubase.services;

import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.models.ErrorExercise;
import com.edu.base.edubase.models.ErrorExerciseBatch;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public class WrongTitleService {
    /**
     * Retrofit route definitions: the annotation values, not the Java parameter names, decide the
     * HTTP method, path, query keys and body sent.
     */
    private interface IService {
        // Error Exercise
        @GET("/api/v2/homework/errorExercise")
        Observable<ErrorExerciseBatch> getErrorExercise(@Query("subject") int subject,
                                                        @Query("create_time") long createTime,
                                                        @Query("limit") int limit);
        /**
         * The whole ErrorExercise goes out as the PUT body, and the server's reply is parsed back
         * into an ErrorExercise.
         */
        @PUT("/api/v2/homework/errorExercise")
        Observable<ErrorExercise> submitErrorExercise(@Body ErrorExercise errorExercise);

        // Student Subject
        @GET("/api/v2/user/sutdent-ubject/{uid}")
        Observable<int[]> getStudentSubject(@Path("uid") long uid);
    }


    // Student Subject
    public static Observable<int[]> getStudentSubject(long uid) {
        // uid is substituted into the {uid} path placeholder, and the reply body is parsed as a
        // JSON array of ints.
        return new RxServiceBuilder().build(IService.class).getStudentSubject(uid);
    }

    // Error Exercise
    public static Observable<ErrorExerciseBatch> getErrorExercise(int subject, long createTime, int limit) {
        // subject, createTime and limit are sent as the query parameters subject, create_time and
        // limit.
        return new RxServiceBuilder().build(IService.class).getErrorExercise(subject, createTime, limit);
    }

    public static Observable<ErrorExercise> submitErrorExercise(ErrorExercise errorExercise) {
        return new RxServiceBuilder().build(IService.class).submitErrorExercise(errorExercise);
    }

}
