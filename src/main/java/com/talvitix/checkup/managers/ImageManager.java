/*
 * Tracks the photos the app attaches to forms and to manager report entries, and turns them into
 * multipart upload parts. Each ImageModel is keyed in one of two ways: by a positive type code,
 * which fixes its upload file name, or by an entry id and slot position for manager report images,
 * which get type -1. The add methods create an empty placeholder file under Constants.TEMP_PATH.
 * They also record the slot in lastType, lastEntryId and lastPosition, so a later enableImage or
 * removeLastImage can act on it without arguments. The list and those three fields are written to
 * preferences by saveState and read back by the constructor, so changes survive a restart only
 * after saveState runs.
 */
package com.talvitix.checkup.managers;

import android.content.Context;
import android.net.Uri;

import com.talvitix.checkup.models.ManagerReport;
import com.talvitix.checkup.objects.ImageModel;
import com.talvitix.checkup.utils.Constants;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;
import com.talvitix.checkup.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ImageManager {

    /**
     * Removes every image and its file, then resets the manager. It walks backwards because each
     * removal shrinks the list. Images with a positive entryId go through the slot lookup and all
     * others through the type lookup; clear then empties the list and writes that empty state to
     * preferences.
     */
    public void deleteAllFiles() {
        if (images != null) {
            for (int i = images.size() - 1; i >= 0; i--) {
                ImageModel img = images.get(i);
                if (img.entryId > 0) {
                    removeManagerReportImage(img.entryId, img.position);
                } else {
                    remove(img.type);
                }
            }
        }
        clear();
    }

    /**
     * Only reorders images into ImageModel's natural order, and only when the list exists.
     */
    public void setImageNamesForManagerReport(String imageNamesForManagerReport) {
        if (images != null) {
            Collections.sort(images);
        }
    }

    /**
     * Removes images of one entry and deletes their files, walking backwards so removals do not
     * skip elements. It stops after the fourth removal, so with six matching images only the four
     * nearest the end of the list go. State is not saved here.
     */
    public void removeImagesForEntry(long entryId) {
        if (images != null) {
            int count = 0;
            for (int i = images.size() - 1; i >= 0; i--) {
                ImageModel img = images.get(i);
                if (img.entryId == entryId) {
                    removeManagerReportImage(img.entryId, img.position);
                    count++;
                    if (count == 4)
                        break;
                }
            }
        }
    }

    /**
     * Type code of the last added image, or -1 after addManagerEntryImage. A value above zero
     * makes enableImage and removeLastImage look up by type; otherwise they use lastEntryId and
     * lastPosition.
     */
    int lastType;
    Context context;
    /**
     * Stored as JSON under the "images" preference; clear and the constructor replace it with a
     * new list.
     */
    List<ImageModel> images;
    /**
     * Set only by init; getInstance returns null until then.
     */
    private static ImageManager instance;
    long lastEntryId;
    int lastPosition;

    /**
     * Resets the last-slot fields, swaps in a fresh empty list and persists that state at once.
     */
    private void clear() {
        lastType = 0;
        lastEntryId = 0;
        lastPosition = 0;
        images = new ArrayList<ImageModel>();
        CustomLogger.log("clear called");
        saveState();
    }

    /**
     * Restores the list and the last-slot fields from preferences. An empty stored string leaves
     * an empty list. If Gson parsing throws, the exception is printed and the empty list is kept.
     */
    public ImageManager(Context context) {
        this.context = context;
        String json = SharedData.getInstance().getPrefString("images", "");
        lastType = SharedData.getInstance().getPrefInt("lasttype", 0);
        lastEntryId = SharedData.getInstance().getPrefLong("last_entry_id", 0L);
        lastPosition = SharedData.getInstance().getPrefInt("last_position", 0);
        images = new ArrayList<ImageModel>();
        if (json.length() > 0) {
            try {
                Type type = new TypeToken<List<ImageModel>>() {
                }.getType();
                images = SingletonGson.getInstance().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the list as JSON plus the three last-slot fields, under the same keys the constructor
     * reads.
     */
    public void saveState() {

        SharedData.getInstance().setPrefString("images", SingletonGson.getInstance().toJson(images));
        SharedData.getInstance().setPrefInt("lasttype", lastType);
        SharedData.getInstance().setPrefLong("last_entry_id", lastEntryId);
        SharedData.getInstance().setPrefInt("last_position", lastPosition);
    }

    public static ImageManager getInstance() {
        return instance;
    }

    /**
     * Builds upload parts for every active image. When imageIsCreated is true, images are first
     * sorted and each is renamed from its manager report entry. The entry's index in the reversed
     * copy gives a number equal to its stored index plus one, and the slot part is 5 minus
     * position. Example: with three entries, an image of the entry stored at index 0 is found at
     * reversed index 2, giving 3 - 2 = 1; at position 1 it becomes manager_report_1_4.jpg.
     */
    public void setFilesToSend(MultipartBody.Builder httpBuilder, boolean imageIsCreated) {
        if (imageIsCreated) {
            Collections.sort(images);

            List<ManagerReport.ManagerReportEntry> entries = ManagerReportHelper.getInstance().getEntries();
            // This reverses a copy of the report's entry list, so the stored order is kept.
            if (entries != null) {
                entries = new ArrayList<ManagerReport.ManagerReportEntry>(entries);
                Collections.reverse(entries);
                ManagerReport.ManagerReportEntry lastEntry = null;
                int entryId = 0;
                for (int i = 0; i < images.size(); i++) {
                    // The entry search reruns only when the image's entryId differs from the
                    // previous match, so consecutive images of one entry reuse it. If no entry
                    // matches, entryId keeps its previous value; that value is 0 at the start,
                    // which yields the number entries.size().
                    if ((lastEntry == null) || (lastEntry.entryId != images.get(i).entryId)) {
                        for (int iRe = 0; iRe < entries.size(); iRe++) {
                            if (entries.get(iRe).entryId == images.get(i).entryId) {
                                lastEntry = entries.get(iRe);
                                entryId = iRe;
                                break;
                            }
                        }
                    }
                    // name each image by its entry's number and its reversed position
                    images.get(i).name =
                            "manager_report_" + (entries.size() - entryId) + "_" + (5 - images.get(i).position) + ".jpg";
                }
            }
        }
        // Each active image is scaled into a file named after img.name in the temp directory. It
        // is then added as a form part whose field name and file name are both img.name. A failure
        // while scaling or building the part is printed, and only that image is left out.
        for (ImageModel img : images) {
            File photoFileToSend = new File(Constants.TEMP_PATH, img.name);
            if (img.isActive) {

                // Picked images are read through their stored URI string, and the MIME type
                // follows the suffix of the upload name.
                if (img.fromUri) {
                    try {
                        Utils.scaleImageByUri(context, Uri.parse(img.uri), photoFileToSend);
                        MediaType MEDIA_TYPE_X = img.name.endsWith("png") ?
                                MediaType.parse("image/png") :
                                MediaType.parse("image/jpeg");
                        httpBuilder.addFormDataPart(img.name, img.name, RequestBody.create(MEDIA_TYPE_X, photoFileToSend));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Captured images are read from the recorded path, with captureTime passed to
                    // the scaler. Here the MIME type follows the suffix of the source file, so png
                    // is used only when that file ends in png.
                    File oldFile = new File(img.path);
                    try {
                        Utils.scaleImageFile(oldFile, context, img.captureTime, photoFileToSend);
                        MediaType MEDIA_TYPE_X;

                        if (oldFile.getName().endsWith("png")) {
                            MEDIA_TYPE_X = MediaType.parse("image/png");
                        } else {
                            MEDIA_TYPE_X = MediaType.parse("image/jpeg");
                        }
                        httpBuilder.addFormDataPart(img.name, img.name, RequestBody.create(MEDIA_TYPE_X, photoFileToSend));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same upload steps as the other overload, limited to active images of one type code and
     * without renaming. Manager report images all carry type -1, so passing -1 sends them
     * together.
     */
    public void setFilesToSend(MultipartBody.Builder httpBuilder, int type) {
        for (ImageModel img : images) {
            File photoFileToSend = new File(Constants.TEMP_PATH, img.name);
            if (img.isActive && img.type == type) {
                if (img.fromUri) {
                    try {
                        Utils.scaleImageByUri(context, Uri.parse(img.uri), photoFileToSend);
                        MediaType MEDIA_TYPE_X = img.name.endsWith("png") ?
                                MediaType.parse("image/png") :
                                MediaType.parse("image/jpeg");
                        httpBuilder.addFormDataPart(img.name, img.name, RequestBody.create(MEDIA_TYPE_X, photoFileToSend));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File oldFile = new File(img.path);
                    try {
                        Utils.scaleImageFile(oldFile, context, img.captureTime, photoFileToSend);
                        MediaType MEDIA_TYPE_X;
                        if (oldFile.getName().endsWith("png")) {
                            MEDIA_TYPE_X = MediaType.parse("image/png");
                        } else {
                            MEDIA_TYPE_X = MediaType.parse("image/jpeg");
                        }
                        httpBuilder.addFormDataPart(img.name, img.name, RequestBody.create(MEDIA_TYPE_X, photoFileToSend));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getImageToDisplay(int type) {
        ImageModel img = getImageByType(type);
        if (img != null) {
            String imgPath;
            if (img.fromUri && img.uri != null) {
                imgPath = img.uri.toString();
            } else {
                imgPath = "file://" + img.path;
            }
            return imgPath;
        } else {
            return null;
        }
    }

    /**
     * Same rule as getImageToDisplay, but the image is found among manager report images by entry
     * id and slot.
     */
    public String getImageToDisplayByEntryIdAndPosition(long entryId, int position) {
        ImageModel img = getImageByEntryIdAndPosition(entryId, position);
        if (img != null) {
            String imgPath;
            if (img.fromUri && img.uri != null) {
                imgPath = img.uri.toString();
            } else {
                imgPath = "file://" + img.path;
            }
            return imgPath;
        } else {
            return null;
        }
    }

    /**
     * Registers a manager report image for one entry slot and returns the path of its empty
     * placeholder file. Any image already in that slot is removed with its file first, so each
     * slot holds at most one image. A captureTime above zero marks a captured photo; zero or less
     * marks it as coming from a URI, to be set by enableImage(Uri). Example: entry 7, position 2
     * gets the name 7_2.jpg and the placeholder _temp7_2.jpg. Nothing is persisted here.
     */
    public String addManagerEntryImage(long entryId, int position, long captureTime) {
        // -1 steers enableImage and removeLastImage to the entry and position lookup.
        lastType = -1;
        lastPosition = position;
        lastEntryId = entryId;
        removeManagerReportImage(entryId, position);
        ImageModel img = new ImageModel();
        String strName = ManagerReportHelper.getImageFileNameByEntryIdAndPosition(entryId, position);
        if (captureTime > 0) {
            img.captureTime = captureTime;
        } else {
            img.fromUri = true;
        }
        img.name = strName;
        img.type = -1;
        img.entryId = entryId;
        img.position = position;
        img.isManagerReport = true;

        // A failure to create the placeholder is printed and ignored; the path is still recorded
        // and returned.
        File file = new File(Constants.TEMP_PATH, "_temp" + strName);
        img.path = file.getAbsolutePath();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        images.add(img);
        CustomLogger.log("images.size() " + images.size());
        return img.path;
    }

    /**
     * Registers a form image for a type code and returns the path of its empty placeholder file.
     * Any earlier image of the same type is removed first, along with its file. The switch maps
     * codes 1 to 57 to fixed upload names, and any other code leaves the name empty. As with entry
     * images, a captureTime above zero marks a captured photo and anything else marks a URI pick.
     */
    public String addNewImage(int type, long captureTime) {
        lastType = type;
        remove(type);
        ImageModel img = new ImageModel();
        String strName = "";

        switch (type) {
            case 1:
                strName = "Accident_Place_1.jpg";
                break;
            case 2:
                strName = "Accident_Place_2.jpg";
                break;
            case 3:
                strName = "Accident_Place_3.jpg";
                break;
            case 4:
                strName = "Accident_Place_4.jpg";
                break;
            case 5:
                strName = "Other_Driver_Licence_1.jpg";
                break;
            case 6:
                strName = "Other_Driver_Licence_2.jpg";
                break;
            case 7:
                strName = "Other_Driver_Car_Licence_1.jpg";
                break;
            case 8:
                strName = "Other_Driver_Car_Licence_2.jpg";
                break;
            case 9:
                strName = "Other_Driver_Insurance_1.jpg";
                break;
            case 10:
                strName = "Other_Driver_Insurance_2.jpg";
                break;
            case 11:
                strName = "Injured_1.jpg";
                break;
            case 12:
                strName = "Injured_2.jpg";
                break;
            case 13:
                strName = "Injured_3.jpg";
                break;
            case 14:
                strName = "Injured_4.jpg";
                break;
            case 15:
                strName = "Witness_1.jpg";
                break;
            case 16:
                strName = "Witness_2.jpg";
                break;
            case 17:
                strName = "Witness_3.jpg";
                break;
            case 18:
                strName = "Witness_4.jpg";
                break;
            case 19:
                strName = "My_Car_1.jpg";
                break;
            case 20:
                strName = "My_Car_2.jpg";
                break;
            case 21:
                strName = "My_Car_3.jpg";
                break;
            case 22:
                strName = "My_Car_4.jpg";
                break;
            case 23:
                strName = "Other_Driver_Car_1.jpg";
                break;
            case 24:
                strName = "Other_Driver_Car_2.jpg";
                break;
            case 25:
                strName = "Other_Driver_Car_3.jpg";
                break;
            case 26:
                strName = "Other_Driver_Car_4.jpg";
                break;
            case 27:
                strName = "My_Signature.jpg";
                break;
            case 28:
                strName = "hazard_1.jpg";
                break;
            case 29:
                strName = "hazard_2.jpg";
                break;
            case 30:
                strName = "hazard_3.jpg";
                break;
            case 31:
                strName = "hazard_4.jpg";
                break;
            case 32:
                strName = "event_1.jpg";
                break;
            case 33:
                strName = "event_2.jpg";
                break;
            case 34:
                strName = "event_3.jpg";
                break;
            case 35:
                strName = "event_4.jpg";
                break;
            case 36:
                strName = "TicketOpenImage_1.jpg";
                break;
            case 37:
                strName = "TicketOpenImage_2.jpg";
                break;
            case 38:
                strName = "TicketOpenImage_3.jpg";
                break;
            case 39:
                strName = "TicketOpenImage_4.jpg";
                break;
            case 40:
                strName = "TicketClose_1.jpg";
                break;
            case 41:
                strName = "TicketClose_2.jpg";
                break;
            case 42:
                strName = "TicketClose_3.jpg";
                break;
            case 43:
                strName = "TicketClose_4.jpg";
                break;
            case 44:
                strName = "CarCareImage_1.jpg";
                break;
            case 45:
                strName = "CarCareImage_2.jpg";
                break;
            case 46:
                strName = "CarCareImage_3.jpg";
                break;
            case 47:
                strName = "CarCareImage_4.jpg";
                break;
            case 48:
                strName = "UserImage.jpg";
                break;
            case 49:
                strName = "CarImage.jpg";
                break;
            case 50:
                strName = "licenceImage.jpg";
                break;
            case 51:
                strName = "CarCareOtherImage_1.jpg";
                break;
            case 52:
                strName = "CarCareOtherImage_2.jpg";
                break;
            case 53:
                strName = "CarCareOtherImage_3.jpg";
                break;
            case 54:
                strName = "CarCareOtherImage_4.jpg";
                break;
            case 55:
                strName = "CarlicenceImage.jpg";
                break;
            case 56:
                strName = "CarInsuranceImage.jpg";
                break;
            case 57:
                strName = "ContactUsImage.jpg";
                break;
            default:
                break;
        }

        // This choice decides whether uploads and display later read img.uri or img.path.
        if (captureTime > 0) {

            img.captureTime = captureTime;
        } else {
            img.fromUri = true;
        }

        img.name = strName;
        img.type = type;
        // The placeholder name is the upload name with a _temp prefix, e.g. _tempMy_Car_1.jpg for
        // code 19.
        File file = new File(Constants.TEMP_PATH, "_temp" + strName);
        img.path = file.getAbsolutePath();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        images.add(img);
        return img.path;
    }


    /**
     * Returns the first image with this type code, or null. Entry images carry type -1, so
     * positive codes never match them.
     */
    public ImageModel getImageByType(int type) {
        for (ImageModel img : images) {
            if (img.type == type) {
                return img;
            }
        }
        return null;
    }

    /**
     * Looks only at images flagged as manager report ones and returns the first with both the
     * entry id and the position, or null. It logs the comparison for each image it visits.
     */
    public ImageModel getImageByEntryIdAndPosition(long entryId, int position) {
        CustomLogger.log("images.size() " + images.size());
        for (ImageModel img : images) {
            CustomLogger.log("img.entryId == entryId " + (img.entryId == entryId));
            CustomLogger.log("img.position == position " + (img.position == position));
            if (img.isManagerReport) {
                if (img.entryId == entryId && img.position == position) {
                    return img;
                }
            }
        }
        return null;
    }

    /**
     * Shorthand for a URI pick: a captureTime of 0 sets fromUri.
     */
    public void addNewImage(int type) {
        addNewImage(type, 0);
    }

    /**
     * Shorthand for a URI pick on an entry slot, again through a captureTime of 0.
     */
    public void addNewImageByEntryIdAndPosition(long entryId, int position) {
        addManagerEntryImage(entryId, position, 0);
    }

    /**
     * Marks the current image of a type active. The type must already have an image, since the
     * lookup returns null otherwise.
     */
    public void setLastImage(int type) {
        ImageModel img = getImageByType(type);
        img.isActive = true;
    }

    /**
     * Activates the last added image and stores the picked URI as a string for later display and
     * upload. That slot must still exist, because a removed or never added slot makes the lookup
     * return null.
     */
    public void enableImage(Uri uri) {
        CustomLogger.log("lastEntryId " + lastEntryId);
        CustomLogger.log("lastType " + lastType);
        CustomLogger.log("lastPosition " + lastPosition);
        ImageModel img = null;
        if (lastType > 0) {
            img = getImageByType(lastType);
        } else {
            img = getImageByEntryIdAndPosition(lastEntryId, lastPosition);
        }
        img.isActive = true;
        img.uri = uri.toString();
    }

    /**
     * Same selection as enableImage(Uri), for captured photos, leaving uri untouched.
     */
    public void enableImage() {
        ImageModel img = null;
        if (lastType > 0) {
            img = getImageByType(lastType);
        } else {
            img = getImageByEntryIdAndPosition(lastEntryId, lastPosition);
        }
        img.isActive = true;
    }

    /**
     * Replaces any previous instance; the new one reloads its state from preferences.
     */
    public static void init(Context context) {
        instance = new ImageManager(context);
    }

    /**
     * Deletes the first image of the type from disk and from the list. A missing file is skipped
     * and a delete error is printed, but the model is removed either way. Nothing happens when no
     * image has the type.
     */
    public void remove(int type) {
        ImageModel img = getImageByType(type);
        if (img != null) {
            File file = new File(img.path);
            {
                try {
                    if (file.exists()) {
                        file.delete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            images.remove(img);
        }
    }

    /**
     * Same as remove, but for the manager report image in one entry slot.
     */
    public void removeManagerReportImage(long entryId, int position) {
        ImageModel img = getImageByEntryIdAndPosition(entryId, position);
        if (img != null) {
            File file = new File(img.path);
            {
                try {
                    if (file.exists())
                        file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            images.remove(img);
        }
    }

    /**
     * Undoes the most recent add, choosing the lookup by the same lastType test as enableImage.
     */
    public void removeLastImage() {
        if (lastType > 0) {
            remove(lastType);
        } else {
            removeManagerReportImage(lastEntryId, lastPosition);
        }
    }
}
