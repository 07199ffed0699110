package com.amap.api.services.traffic;

/**
 * Stand-in for the AMap search SDK's traffic status result. The app only names it in a callback
 * that nothing registers; no traffic status is searched.
 */
public class TrafficStatusResult {
}
