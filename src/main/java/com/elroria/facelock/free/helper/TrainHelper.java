/*
 * Places the face pictures in a faces folder in app-private storage; the face counts as trained
 * once that folder holds any entry, and a missing folder, for which list() gives null, counts as
 * untrained.
 */
package com.elroria.facelock.free.helper;

import android.content.Context;

import java.io.File;

public class TrainHelper {

    /**
     * Folder of the face pictures kept by training
     */
    public static File getTrainFolder(Context context) {
        return new File(context.getFilesDir(), "faces");
    }

    /**
     * Check whether the user's face has been trained
     */
    public static boolean isTrained(Context context) {
        String[] faces = getTrainFolder(context).list();
        return faces != null && faces.length > 0;
    }
}
