// Stand-in for Action1 of the reactive library bundled with the aircraft maker's Mobile SDK 4: a
// one-argument action.
package dji.thirdparty.rx.functions;

public interface Action1<T> {
    void call(T value);
}
