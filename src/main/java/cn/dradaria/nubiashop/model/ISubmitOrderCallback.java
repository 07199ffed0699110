/*
 * Marker interface that declares no methods, so implementing it adds no obligations.
 */
package cn.dradaria.nubiashop.model;

public interface ISubmitOrderCallback {
}
