package app.tasks2;

/**
 * What an auto-disconnect evaluation yields: Warning, Stop or Cancel.
 */
public abstract class SessionEvent {
}
