/*
 * Each call builds a new ReYunPointTracker for the given manager.
 */
package com.dradaria.reyun.sdk;

class PointTrackerFactory {

    static IPointTracker getDefaultPointTracker(ReYunSDKManager sdk) {
        return new ReYunPointTracker(sdk);
    }
}
