// Stand-in for Subscription of the reactive library bundled with the aircraft maker's Mobile SDK 4:
// ends a subscription.
package dji.thirdparty.rx;

public interface Subscription {
    void unsubscribe();

    boolean isUnsubscribed();
}
