/*
 * Wraps a single int message that is fixed at construction and can only be read afterwards.
 */
package com.valrotec.bean;

public class ShangchengMessageBean
{
    private int message;

    public ShangchengMessageBean(int message)
    {
        this.message = message;
    }

    public int getMessage()
    {
        return message;
    }
}
