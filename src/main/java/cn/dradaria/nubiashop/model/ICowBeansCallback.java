/*
 * Listener with one success method per CowBeansOperationType (count, list, instructions text) and
 * a single error method that names which operation failed.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.gson.BeanCount;

public interface ICowBeansCallback {
    
    enum CowBeansOperationType {
        GET_COUNT, GET_BEANSLIST, GET_INSTRUCTIONS
    }

    public void onBeansCount(BeanCount beansCount);

    public void onBeansList(CowBeans couBeans);
    
    public void onBeansInstructions(String text);

    public void onGetError(CowBeansOperationType type, String msg);
}
