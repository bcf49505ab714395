package com.talvitix.checkup.objects;

public class Address {

    //adding bar - instead of null exception f we get empty field
    public String city="";
    public String street="";
    public String number="";

    @Override
    public String toString() {
        // Order is street, number, city; empty fields still leave their separating spaces.
        return street + " " + number + " " + city;
    }
}
