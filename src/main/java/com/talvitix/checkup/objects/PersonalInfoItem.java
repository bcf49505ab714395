/*
 * Row model for a personal info list, built through static factories that set viewType 2 for
 * checkbox, text and date rows and 1 for picker rows. Fields a factory does not set keep Java
 * defaults, such as null data or false checked.
 */
package com.talvitix.checkup.objects;

import java.util.List;

public class PersonalInfoItem {
    public int type;
    public int title;
    public int inputType;
    public String data;
    public boolean datePicker;
    public boolean checkbox = false;
    public boolean checked = false;
    public int viewType;
    public int infoType;

    /**
     * Makes a checkbox row: the boolean parameter named text becomes checked, and inputType is
     * fixed at 2.
     */
    public static PersonalInfoItem getCustomerType(int infoType, int title, boolean text, int type) {
        PersonalInfoItem pi = new PersonalInfoItem();
        pi.title = title;
        pi.type = type;
        pi.datePicker = false;
        pi.viewType = 2;
        pi.checkbox = true;
        pi.checked = text;
        pi.infoType =infoType;
        pi.inputType=2;
        return pi;
    }

    public static PersonalInfoItem getTextBoxItem(int infoType, int input, int title, String text, int type) {
        PersonalInfoItem pi = new PersonalInfoItem();
        pi.title = title;
        pi.inputType = input;
        pi.data = text;
        pi.type = type;
        pi.datePicker = false;
        pi.viewType = 2;
        pi.infoType=infoType;
        return pi;
    }

    /**
     * Like a text row but with datePicker true and inputType left at 0.
     */
    public static PersonalInfoItem getDatePickerItem(int infoType, int title, String text, int type) {
        PersonalInfoItem pi = new PersonalInfoItem();
        pi.title = title;
        pi.data = text;
        pi.type = type;
        pi.datePicker = true;
        pi.viewType = 2;
        pi.infoType=infoType;
        return pi;
    }

    public static PersonalInfoItem getPickerItem(int infoType, int title, String text, int type) {
        PersonalInfoItem pi = new PersonalInfoItem();
        pi.title = title;
        pi.data = text;
        pi.type = type;
        pi.datePicker = false;
        pi.viewType = 1;
        pi.infoType=infoType;
        return pi;
    }
    /**
     * Joins items with a trailing separator: [a, b] gives "a, b, ", an empty list gives "", and
     * items must not be null.
     */
    public static PersonalInfoItem getPickerItem(int infoType, int title, List<String> items, int type) {
        PersonalInfoItem pi = new PersonalInfoItem();
        pi.title = title;
        String s="";
        for (String a:items){
            s+=a + ", ";
        }
        pi.data = s;
        pi.type = type;
        pi.datePicker = false;
        pi.viewType = 1;
        pi.infoType=infoType;
        return pi;
    }
}
