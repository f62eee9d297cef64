// Stand-in for DSBridge (wendu.dsbridge, not served here): receives the page handler's answer.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
