package cn.dradaria.nubiashop.model;

/**
 * One message of SystemMessage.
 */
public class SystemMessageItem {
}
