package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's route result type DistanceResult. The app only names it in a listener
 * that nothing registers; no route is searched.
 */
public class DistanceResult {
}
