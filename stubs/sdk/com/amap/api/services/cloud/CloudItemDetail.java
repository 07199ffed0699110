package com.amap.api.services.cloud;

/**
 * Stand-in for the AMap search SDK's cloud search type CloudItemDetail. The app only names it in a callback
 * that nothing registers; no cloud search is made.
 */
public class CloudItemDetail {
}
