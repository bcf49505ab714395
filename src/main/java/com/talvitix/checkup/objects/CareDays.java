package com.talvitix.checkup.objects;

/**
 * The open days of the CareOpenDays reply, each an ISO date, or null where none is open.
 */
public class CareDays {

    public String day1;
    public String day2;
    public String day3;
    public String day4;
    public String day5;
    public String day6;
    public String day7;
    public String day8;
    public String day9;
}
