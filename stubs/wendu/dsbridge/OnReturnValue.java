// Stand-in for the DSBridge library (not served by a registry): the answer of a page handler.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
