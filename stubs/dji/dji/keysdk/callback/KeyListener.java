// Stand-in for KeyListener of the aircraft maker's Mobile SDK 4: told each change of a key's value.
package dji.keysdk.callback;

public interface KeyListener {
    void onValueChange(Object oldValue, Object newValue);
}
