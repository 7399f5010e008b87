package app.core.common.event;

/**
 * What the recording service tells the record tab, posted on EventBus: the recording started,
 * paused, resumed or stopped, or its elapsed time (text, "mm:ss") changed.
 */
public class RecordEvent {
    public enum EventType {
        EVENT_TIME, EVENT_START, EVENT_STOP, EVENT_PAUSE, EVENT_RESUME
    }

    public final EventType type;
    /**
     * The elapsed time for EVENT_TIME; null when built with the one-argument constructor.
     */
    public final String text;

    public RecordEvent(EventType type) {
        this(type, null);
    }

    public RecordEvent(EventType type, String text) {
        this.type = type;
        this.text = text;
    }
}
