/*
 * Takes one camera picture of the user's face, saves it as face.png in the training folder and
 * then closes. onCreate starts the camera, onActivityResult saves the returned picture when there
 * is one, and TrainHelper.isTrained later finds that file.
 */
package com.elroria.facelock.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.elroria.facelock.free.helper.TrainHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TrainingActivity extends Activity {

    private static final String TAG = "TrainingActivity";
    private static final int REQUEST_FACE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is still waiting for the camera's result, so starting the camera
        // again would open a second one.
        if (savedInstanceState == null) {
            // Ask the camera for a picture of the user's face
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_FACE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FACE_PICTURE && resultCode == RESULT_OK && data != null) {
            // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap under the data
            // extra.
            Bitmap face = data.getParcelableExtra("data");
            if (face != null) {
                saveFace(face);
            }
        }
        // Finishes whether or not a picture was saved, so a cancel also returns to the caller.
        finish();
    }

    /**
     * Keep the face picture in the training folder
     */
    private void saveFace(Bitmap face) {
        File folder = TrainHelper.getTrainFolder(this);
        // Creates the folder on first training; FileOutputStream fails if the folder is missing.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "face.png"))) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
