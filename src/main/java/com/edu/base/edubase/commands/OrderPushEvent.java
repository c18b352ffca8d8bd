package com.edu.base.edubase.commands;

public class OrderPushEvent {
    /**
     * Public and non-final, so getId() returns whatever was last assigned.
     */
    public String id;

    public OrderPushEvent(String Id) {
        this.id = Id;
    }

    public String getId() {
        return id;
    }
}
