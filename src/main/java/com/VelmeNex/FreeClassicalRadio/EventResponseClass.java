/*
 * A value object whose three final fields are set once by the constructor; the code tells a
 * subscriber which extra of the intent to read, and the shown subscriber ignores other codes.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.content.Intent;

/**
 * The EventBus event from MyService and NotificationReceiver to RadioActivity: code 1 carries the
 * stream title in the intent's extra "key", code 2 the play state in its extra "key2".
 */
public class EventResponseClass {
    public final int code;
    public final Intent intent;
    public final String message;

    public EventResponseClass(int code, Intent intent, String message) {
        this.code = code;
        this.intent = intent;
        this.message = message;
    }
}
