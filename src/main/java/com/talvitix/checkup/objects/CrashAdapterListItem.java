package com.talvitix.checkup.objects;

/**
 * Crash report field list item model
 */
public class CrashAdapterListItem {

    public int title;
    public int type;
    public int inputType;
    public boolean checked;
    /**
     * the text of the data, or a value displayed in case it is a pressable.
     */
    public String data;
    /**
     * the type of field within the CrashReport object
     */
    public int crashReportFieldType;
    public boolean mandatory;
    /**
     * Minus one is the default; the seven-argument constructor leaves it unchanged.
     */
    public int hint = -1;

    /**
     * Argument order differs from field order: inputType comes first, then title and type.
     */
    public CrashAdapterListItem(int inputType, int title, int type, boolean checked, String data, int crashReportFieldType, boolean mandatory) {
        this.title = title;
        this.type = type;
        this.data = data;
        this.inputType = inputType;
        this.checked = checked;
        this.crashReportFieldType = crashReportFieldType;
        this.mandatory = mandatory;
    }
    /**
     * Same as the constructor above, plus an explicit hint that replaces -1.
     */
    public CrashAdapterListItem(int inputType, int title, int type, boolean checked, String data, int crashReportFieldType, boolean mandatory, int hint) {
        this.title = title;
        this.type = type;
        this.data = data;
        this.inputType = inputType;
        this.checked = checked;
        this.crashReportFieldType = crashReportFieldType;
        this.mandatory = mandatory;
        this.hint=hint;
    }
}
