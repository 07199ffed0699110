package com.autonavi.amap.mapcore2d;

/**
 * Stand-in for the AMap map SDK's inner location type Inner_3dMap_locationOption. The app only names it in an
 * interface that nothing implements or calls.
 */
public class Inner_3dMap_locationOption {
}
