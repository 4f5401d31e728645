package com.brivono.aprotect.model;

/**
 * EventBus message between screens, e.g. "eb_user_info", "eb_load_user_info".
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
