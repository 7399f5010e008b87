package app.event;

/**
 * Login changes posted on the app's EventBus.
 */
public enum LoginEvent {
    /**
     * The only constant; the event carries no data.
     */
    LOGIN_OUT
}
