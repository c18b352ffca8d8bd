/*
 * Plain holder for a pushed order id; the field is public and mutable.
 */
package com.edu.base.edubase.commands;

public class OrderPushEvent {
    public String id;

    public OrderPushEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
