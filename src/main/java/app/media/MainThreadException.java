/*
 * Unchecked exception carrying only a message, thrown by ThumbnailLoaderBuilder off the main
 * thread.
 */
package app.media;

/**
 * 是否在主线程异常
 */
public class MainThreadException extends RuntimeException {
    public MainThreadException(String message) {
        super(message);
    }
}
