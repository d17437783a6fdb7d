/*
 * Pairs an activity name with a contact record in public fields that the constructor fills and any
 * caller may later reassign.
 */
package com.valrotec.bean;

import com.greendao.KaguPhones;

public class ContactsDetailsMessage
{
    /**
     * This is com.greendao.KaguPhones, not com.valrotec.contacts.KaguPhones.
     */
    public KaguPhones data;
    public String activityName;

    public ContactsDetailsMessage(String activityName, KaguPhones data)
    {
        this.activityName = activityName;
        this.data = data;
    }
}
