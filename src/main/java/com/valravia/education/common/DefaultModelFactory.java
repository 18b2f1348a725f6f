/*
 * Creates an instance of a class through its public no-argument constructor. getModel(clzz) passes
 * type -1, and process returns the model unchanged, so type has no effect. If the class cannot be
 * instantiated, the stack trace is printed and null is returned. COUNTRY_ITEM_US is 2.
 */
package com.valravia.education.common;

/**
 * 默认Model数据工厂
 * 
 * 用来获取默认的Model数据
 */
public class DefaultModelFactory
{
    /**
     * 国家
     */
    // 中国
    public static final int COUNTRY_ITEM_CHINA = 1;

    // 美国
    public static final int COUNTRY_ITEM_US = COUNTRY_ITEM_CHINA + 1;

    /**
     * 数据工厂
     * 
     * @param clzz
     * @return
     */

    public static <T> T getModel(Class<T> clzz)
    {
        return getModel(clzz, -1);
    }

    public static <T> T getModel(Class<T> clzz, int type)
    {
        T model = null;
        try
        {
            model = clzz.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return process(model, type);
    }

    private static <T> T process(T model, int type)
    {
        return model;
    }

}
