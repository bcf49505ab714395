/*
 * Pairs a car id with an integer image type.
 */
package com.talvitix.checkup.objects;

public class UpdateCarImageData {
    public int carID;
    public int ImageType;
}
