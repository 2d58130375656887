package unnamed;

public interface Lifecycle {
    // start
    void start2();
    // stop
    void stop();
}
