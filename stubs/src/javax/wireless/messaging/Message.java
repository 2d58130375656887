// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message,
// which is not on Maven Central: just the type the MIDlet's SMS code uses.
package javax.wireless.messaging;

public interface Message {
}
