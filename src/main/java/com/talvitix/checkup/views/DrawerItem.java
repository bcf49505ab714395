package com.talvitix.checkup.views;

/**
 * One row of the side menu drawer, drawn by MainDrawerAdapter.
 */
public class DrawerItem {

    private final String itemName;
    private final String editName;
    private final int imgResID;
    private final String imagePath;

    /**
     * editName must not be null; pass "" for rows without an edit link. imagePath may be null, in
     * which case the drawable imgResID is shown.
     */
    public DrawerItem(String itemName, String editName, int imgResID, String imagePath) {
        this.itemName = itemName;
        this.editName = editName;
        this.imgResID = imgResID;
        this.imagePath = imagePath;
    }

    public String getItemName() {
        return itemName;
    }

    public String getEditName() {
        return editName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getImagePath() {
        return imagePath;
    }
}
