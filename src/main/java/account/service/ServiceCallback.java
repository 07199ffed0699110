/*
 * Lets IdleMonitor ask whether work is pending and drop the service connection.
 */
package account.service;

interface ServiceCallback {
    boolean isIdle();

    void disconnect();
}
