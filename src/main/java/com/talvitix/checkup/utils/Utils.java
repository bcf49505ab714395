/*
 * Helpers for images, calendar events, phone actions and email checks. Two image paths shrink
 * photos toward a 480-pixel bound. scaleImageFile finds a file's rotation from the media store or
 * EXIF, decodes it at a power-of-two sample size and writes a rotated JPEG. scaleImageByUri reads
 * a content URI twice, first for bounds and then for pixels, rotates it by the media store
 * orientation and re-encodes it by MIME type. The three calendar helpers differ only in the string
 * used as title and description.
 */
package com.talvitix.checkup.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Patterns;
import android.view.View;

import com.talvitix.checkup.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class Utils {

    public static Dialog createCustomDialog(Context context, View v){
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(v);
        return dialog;
    }


    /**
     * Target bound in pixels; both image paths subsample so that a side stays near this size.
     */
    private static int MAX_IMAGE_DIMENSION = 480;

    /**
     * Quality value for Bitmap.compress. JPEG uses it; PNG is lossless and ignores it.
     */
    public static final int COMPRESSION = 60;



    public static void scaleImageFile(File file, Context context, long time, File output) throws Exception {

        // time selects media store rows added since about that moment; see getImageRotaion.
        int rotateImageValue = getImageRotaion(file, context, time);

        // decodeFile returns null when the file cannot be opened.
        Bitmap temp = decodeFile(file);

        FileOutputStream stream = new FileOutputStream(output);
        try {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotateImageValue);

            // The rotation matrix is applied while copying, with filtering to smooth the rotated
            // pixels.
            Bitmap bmRotated = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);

            bmRotated.compress(Bitmap.CompressFormat.JPEG, COMPRESSION, stream);

        } finally {
            // The finally block closes the output stream even when decoding or compression throws,
            // but a partly written file can remain.
            stream.close();
        }
    }


    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // The whole sequence must match Android's built-in email address pattern.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    public static final void addDriversLicenseExpireDateToCalendar(Context context, Calendar calendar)
    {
        // ACTION_INSERT with the event item MIME type opens a calendar app's new-event screen.
        // startActivity throws ActivityNotFoundException when no app handles it.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", context.getString(R.string.drivers_license_expires_soon));
        intent.putExtra("description", context.getString(R.string.drivers_license_expires_soon));

        // Begin and end are the same instant, so the event has zero length at the calendar's time.
        intent.putExtra("beginTime", calendar.getTimeInMillis());
        intent.putExtra("endTime", calendar.getTimeInMillis());
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static final void addCarLicenseExpireDateToCalendar(Context context, Calendar calendar)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        // Same intent as the driver's license helper; only the title and description string
        // differ.
        intent.putExtra("title", context.getString(R.string.car_license_expires_soon));
        intent.putExtra("description", context.getString(R.string.car_license_expires_soon));

        intent.putExtra("beginTime", calendar.getTimeInMillis());
        intent.putExtra("endTime", calendar.getTimeInMillis());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }



    public static final void addInsuranceExpireDateToCalendar(Context context, Calendar calendar)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        // Same intent again, with the insurance string as title and description.
        intent.putExtra("title", context.getString(R.string.insurance_expires_soon));
        intent.putExtra("description", context.getString(R.string.insurance_expires_soon));

        intent.putExtra("beginTime", calendar.getTimeInMillis());
        intent.putExtra("endTime", calendar.getTimeInMillis());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }


    public static void scaleImageByUri(Context context, Uri imageUri, File destinationFile) throws Exception 
    {
        // Bounds pass: inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        // This uses up the stream, so it is reopened below.
        InputStream in = context.getContentResolver().openInputStream(imageUri);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, o);
        in.close();

        // The scale is the larger of the two per-side integer quotients. For example, 4000x3000
        // gives max(4000/480, 3000/480) = max(8, 6) = 8.
        int scale = 0;

        int rotateImageValue = getOrientation(context, imageUri);

        if(rotateImageValue == 90 || rotateImageValue ==270){
            scale = Math.max(o.outHeight / MAX_IMAGE_DIMENSION, o.outWidth / MAX_IMAGE_DIMENSION);
        }else{
            scale = Math.max(o.outWidth / MAX_IMAGE_DIMENSION, o.outHeight / MAX_IMAGE_DIMENSION);
        }

        Bitmap bitmap = null;
        in = context.getContentResolver().openInputStream(imageUri);
        // A scale of 0 or 1 means no subsampling. The decoder rounds larger values down to a power
        // of two, so 8 decodes 4000x3000 as 500x375.
        if (scale > 1) {
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inSampleSize = scale;
            bitmap =  BitmapFactory.decodeStream(in, null, options);
            in.close();

        } else {
            bitmap =  BitmapFactory.decodeStream(in);
            in.close();
        }

        // getOrientation returns -1 when the orientation is unknown, and this test treats that
        // like 0.
        if (rotateImageValue > 0)
        {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotateImageValue);

            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = bmRotated;
        }

        String imageType = context.getContentResolver().getType(imageUri);
        ByteArrayOutputStream out =  new ByteArrayOutputStream();

        // Re-encodes in the source's own format. For any other MIME type nothing is written to
        // out, so the destination file ends up empty.
        if ("image/png".equals(imageType))
            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESSION, out);
        else if ("image/jpg".equals(imageType) || "image/jpeg".equals(imageType))
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION, out);

        byte[] byteArray = out.toByteArray();
        out.close();

        writeByteArrayToFile(destinationFile, byteArray);

    }



    public static void writeByteArrayToFile(File destination, byte[] array) throws IOException {
        // Overwrites the destination; the buffered stream is flushed and then closed.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destination));
         bos.write(array);
         bos.flush();
         bos.close();
    }



    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        // Only a result with exactly one row is used; zero rows or several rows give -1.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            int result = cursor.getInt(0);
            cursor.close();
            return result;
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return -1;
    }



    // Looks up the rotation in the media store by matching file size, falling back to EXIF
    private static int getImageRotaion(File photoPath, Context thisContext,long time) {
        int orientation = -1;
        Cursor cursor = null;
        try
        {
            final String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE};
            long fileSize = photoPath.length();
            // DATE_ADDED is in seconds, so time in milliseconds is divided by 1000 and one second
            // is subtracted as slack. Rows are sorted newest first.
            cursor = thisContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.MediaColumns.DATE_ADDED + ">=?",
                    new String[]{ String.valueOf(time/1000 - 1)},MediaStore.Images.ImageColumns.DATE_ADDED + " desc");

            // A time of 0 skips the media store match and goes straight to EXIF.
            if (cursor != null && time!=0 && cursor.getCount()!=0)
            {
                while (cursor.moveToNext())
                {
                    long size	   = cursor.getLong(1);
                    // A row counts as this photo only when its byte size equals the file's length;
                    // the first, newest match wins.
                    if (size == fileSize){
                        int o 	   = cursor.getInt(0);
                        orientation = o;
                        break;
                    }
                }

            }

            if (orientation == -1)
            {
                ExifInterface localExifInterface = new ExifInterface(photoPath.getPath());
                // EXIF codes 3, 6, 8 and 1 map to 180, 90, 270 and 0 degrees; other codes leave
                // -1. A missing tag makes getAttribute return null, so Integer.valueOf throws, the
                // catch runs and the method returns 0.
                switch (Integer.valueOf(localExifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)))
                {
                    case 3:
                        orientation = 180;
                        break;

                    case 6:
                        orientation = 90;
                        break;

                    case 8:
                        orientation = 270;
                        break;

                    case 1:
                        orientation = 0;
                        break;
                }
            }

            if (cursor != null){
                cursor.close();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (cursor != null){
                cursor.close();
            }
            // Any failure, in the query or in EXIF reading, is reported as no rotation.
            return 0;
        }
        return orientation;
    }

    private static Bitmap decodeFile(File f)
    {
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                closeQuietly(in);
            }
            int widths = o.outWidth;
            int heights = o.outHeight;

            int scale = 1;
            while (true) {
                // Halves both sides while both halves stay at least 480. For 4000x3000 this gives
                // 2000x1500 (scale 2), then 1000x750 (scale 4); the next half, 375, is under 480,
                // so the loop stops and decoding yields 1000x750.
                if ((widths / 2 < MAX_IMAGE_DIMENSION) || (heights / 2 < MAX_IMAGE_DIMENSION)) {
                    break;
                }

                widths /= 2;
                heights /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            // A second stream is needed because the bounds pass used up the first.
            FileInputStream in2 = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                closeQuietly(in2);
            }
        }catch (FileNotFoundException e) {
            // A missing file returns null, and decodeStream itself returns null for data it cannot
            // decode.
            return null;
        }
    }

    /**
     * ACTION_CALL while CALL_PHONE is granted; otherwise ACTION_DIAL, which opens the dialer with
     * the number filled in.
     */
    public static String callAction(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
    }

    private static void closeQuietly(InputStream in) {
        try {
            // Close errors are printed and ignored so they do not replace the decode result.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
