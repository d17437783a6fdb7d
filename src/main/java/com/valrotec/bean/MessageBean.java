/*
 * Pairs an activity name with an int event code in public, mutable fields.
 */
package com.valrotec.bean;

public class MessageBean
{
    public int event;
    public String activityName;

    public MessageBean(String activityName, int event)
    {
        this.activityName = activityName;
        this.event = event;
    }
}
