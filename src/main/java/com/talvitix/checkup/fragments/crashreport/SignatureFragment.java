package com.talvitix.checkup.fragments.crashreport;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Last step of the accident report (type 6). The user signs with a finger; when the report is
 * sent, the signature is written as a white JPEG into image slot 27 (My_Signature.jpg), which
 * goes with the report like the photos. The activity has already swapped next for send.
 */
public class SignatureFragment extends CrashFlowBaseFragment implements PermissionInterface
{
    /**
     * Same code as the activity's STORAGE_PERMISSION_REQUEST, which routes the grant to
     * onRequestStoragePermissions() of the current fragment.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 30;

    private SignaturePadView mSignaturePadView;
    private RelativeLayout mClearSignatureRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void UpdateSideMenu(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.crash_signature, container, false);

        FrameLayout signatureFrameLayout = (FrameLayout) findViewById(R.id.signatureFrameLayout);
        mSignaturePadView = new SignaturePadView(getActivity());
        signatureFrameLayout.addView(mSignaturePadView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mClearSignatureRelativeLayout = (RelativeLayout) findViewById(R.id.clearSignatureRelativeLayout);
        mClearSignatureRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePadView.clear();
            }
        });

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks this as step 5, the last, in the action indicator.
        setActionIndicator(5);
        setHeaderTitle(getString(R.string.signature));
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * Runs right before the activity sends the report. Without a signature, or while the storage
     * permission is being asked for, it returns false; the grant then saves and sends.
     */
    @Override
    public boolean shouldProceed() {
        if (!mSignaturePadView.hasSignature()) {
            Toast.makeText(getActivity(), R.string.signature_missing, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked through the activity so the result reaches its STORAGE_PERMISSION_REQUEST case.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            return false;
        }
        return storeSignature();
    }

    @Override
    public void saveSignature() {
        storeSignature();
    }

    /**
     * Writes the pad into image slot 27 the way a camera photo is stored: a path-based image
     * (captureTime > 0), then marked active and saved, so the upload attaches it.
     */
    private boolean storeSignature() {
        Bitmap bitmap = mSignaturePadView.getSignatureBitmap();
        if (bitmap == null) {
            displayErrorDialog();
            return false;
        }
        ImageManager imageManager = ImageManager.getInstance();
        String path = imageManager.addNewImage(Constants.ImageTypes.Signature, System.currentTimeMillis());
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            imageManager.remove(Constants.ImageTypes.Signature);
            displayErrorDialog();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        imageManager.setLastImage(Constants.ImageTypes.Signature);
        imageManager.saveState();
        return true;
    }

    /**
     * The pad lives as long as this fragment, so refreshing after a photo result keeps it.
     */
    @Override
    public void refreshImages(){}

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestCallPermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }

    /**
     * The storage grant asked for in shouldProceed: save and send as the send button would have.
     */
    @Override
    public void onRequestStoragePermissions() {
        if (mSignaturePadView.hasSignature() && storeSignature()) {
            sendCrashReport();
        }
    }

    /**
     * A plain drawing surface: every finger stroke is added to one Path, drawn in black on white.
     */
    static class SignaturePadView extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint();
        private boolean mHasSignature = false;

        SignaturePadView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        boolean hasSignature() {
            return mHasSignature;
        }

        void clear() {
            mPath.reset();
            mHasSignature = false;
            invalidate();
        }

        /**
         * The signature on a white background (JPEG has no transparency), or null before the pad
         * has a size.
         */
        Bitmap getSignatureBitmap() {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a scrolling parent from taking the stroke.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mPath.moveTo(x, y);
                    // A dot, so a single tap still leaves a mark.
                    mPath.lineTo(x + 0.1f, y);
                    mHasSignature = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    mPath.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    performClick();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

}
