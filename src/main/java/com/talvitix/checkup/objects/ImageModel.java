/*
 * Image entry with path or URI, capture time and position, sortable by entryId.
 */
package com.talvitix.checkup.objects;

public class ImageModel implements Comparable<ImageModel>{
    public boolean isManagerReport;
    public boolean fromUri;
    public String path;
    public String name;
    public long captureTime;
    public String uri;
    public boolean isActive;
    public long entryId;
    public int position;
    public int type;

    /**
     * Orders by entryId descending: with this at 5 and the other at 3, the other is smaller, so -1
     * puts this first.
     */
    @Override
    public int compareTo(ImageModel imageModel) {
        return imageModel.entryId<entryId?-1:(imageModel.entryId==entryId?0:1);
    }
}
