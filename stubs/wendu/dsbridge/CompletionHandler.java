// Stand-in for DSBridge (wendu.dsbridge, not served here): the page's callback of an async bridge method.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /** Sends the value back to the page's callback. */
    void complete(T retValue);
}
