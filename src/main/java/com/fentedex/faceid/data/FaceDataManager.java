/*
 * Persists registered face feature data in one private file and reads it back as a list. saveFace
 * appends one length-prefixed record, getFaces reads records until the end of the file, and
 * clearFaceData deletes the file. A static lock serializes the three operations across every
 * instance. FaceKeys holds the face engine credentials that FaceDetector passes when it starts its
 * engines.
 */
package com.fentedex.faceid.data;

import android.content.Context;

import com.arcsoft.facerecognition.AFR_FSDKFace;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the registered face features in one file under the app's files dir, each as its length
 * followed by its bytes.
 */
public class FaceDataManager {
    /**
     * Relative to getFilesDir, so the file is private to the app and removed with its data.
     */
    private static final String FILE_NAME = "face_features.dat";
    // Callers make their own instances, so the file is guarded by one lock for all of them.
    private static final Object LOCK = new Object();

    /** The face engine's app id and keys; fill in the ones issued for this app. */
    public enum FaceKeys {
        APP_ID("YOUR_APP_ID"),
        FT_KEY("YOUR_FT_KEY"),
        FD_KEY("YOUR_FD_KEY"),
        FR_KEY("YOUR_FR_KEY");

        private final String value;

        FaceKeys(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /** All stored faces; an empty list when none are stored. */
    public List<AFR_FSDKFace> getFaces(Context context) {
        List<AFR_FSDKFace> faces = new ArrayList<>();
        synchronized (LOCK) {
            File file = getFile(context);
            // With no file, which is the state after clearFaceData or before any save, the empty
            // list is returned.
            if (!file.exists()) {
                return faces;
            }
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                while (true) {
                    int length;
                    try {
                        // An end of file here falls on a record boundary and ends the list
                        // normally.
                        length = in.readInt();
                    } catch (EOFException end) {
                        break;
                    }
                    // The length comes straight from the file and sizes the buffer. readFully then
                    // needs exactly that many bytes, or it throws and the loop stops.
                    byte[] feature = new byte[length];
                    in.readFully(feature);
                    faces.add(new AFR_FSDKFace(feature));
                }
            } catch (IOException e) {
                // A cut-off last record is left out.
                e.printStackTrace();
            }
        }
        return faces;
    }

    /** Appends the face's feature to the stored ones. */
    public void saveFace(Context context, AFR_FSDKFace face) {
        byte[] feature = face.getFeatureData();
        if (feature == null) {
            return;
        }
        synchronized (LOCK) {
            // The true argument opens the file for appending, so each save adds a record after the
            // existing ones.
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile(context), true))) {
                // Each record is a 4-byte big-endian length followed by the data. For example, a
                // 100-byte feature takes 104 bytes in the file.
                out.writeInt(feature.length);
                out.write(feature);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Deletes all stored faces. */
    public void clearFaceData(Context context) {
        synchronized (LOCK) {
            // Deletes all records at once; the next saveFace creates a new file.
            getFile(context).delete();
        }
    }
}
