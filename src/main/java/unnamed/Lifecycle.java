package unnamed;

/**
 * Callbacks for the outcome of sending an SMS.
 */
public interface Lifecycle {
    // the SMS was sent
    void smsSent();
    // the SMS could not be sent
    void smsFailed();
}
