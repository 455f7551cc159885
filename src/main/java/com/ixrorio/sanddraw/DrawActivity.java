/*
 * Sets up a sand-drawing screen. The "itemPosition" extra selects one of six presets, each a brush
 * texture, a sand background and an outline color. The preset is written into BrushStyle's static
 * fields and then copied into the SandView's public fields along with freshly built paints and
 * bitmaps. Four buttons act on the view's paths and undonePaths lists or save its canvas: undo and
 * redo move the last path between the two lists, reset empties both, and save checks the storage
 * permissions before writing a PNG under external storage and registering it with MediaStore.
 * Pressing back may show MainActivity's interstitial ad before the screen closes.
 */
package com.ixrorio.sanddraw;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brogrammer.sanddraw.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DrawActivity extends BaseActivity {

    /**
     * The SandView's fields are assigned directly from this activity rather than through the
     * view's own setup.
     */
    SandView sandView;
    ImageView redoButton,undoButton,saveButton,resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        undoButton = findViewById(R.id.btnUndoAction);
        redoButton = findViewById(R.id.btnRedoAction);
        saveButton = findViewById(R.id.btnSaveAction);
        resetButton = findViewById(R.id.btnResetAction);

        new BrushStyle(DrawActivity.this);
        // A missing extra gives 0, the first preset. A position outside 0 to 5 matches no case and
        // leaves BrushStyle's fields as they stand after the constructor call above.
        int pos = getIntent().getIntExtra("itemPosition", 0);
        switch (pos) {
            case 0:
                // Each case sets the outline color together with the matching brush and sand
                // drawables, so all three values come from the same preset.
                BrushStyle.color = Color.rgb(104, 70, 7);
                BrushStyle.brushRes = R.drawable.ic_new_brush_one;
                BrushStyle.sandRes = R.drawable.ic_sand_one;
                break;
            case 1:
                BrushStyle.color = Color.rgb(75, 42, 0);
                BrushStyle.brushRes = R.drawable.ic_new_brush_two;
                BrushStyle.sandRes = R.drawable.ic_sand_two;
                break;
            case 2:
                BrushStyle.color = Color.rgb(148, 116, 81);
                BrushStyle.brushRes = R.drawable.ic_new_brush_three;
                BrushStyle.sandRes = R.drawable.ic_sand_three;
                break;
            case 3:
                BrushStyle.color = Color.rgb(137, 114, 73);
                BrushStyle.brushRes = R.drawable.ic_new_brush_four;
                BrushStyle.sandRes = R.drawable.ic_sand_four;
                break;
            case 4:
                BrushStyle.color = Color.rgb(136, 79, 2);
                BrushStyle.brushRes = R.drawable.ic_new_brush_five;
                BrushStyle.sandRes = R.drawable.ic_sand_five;
                break;
            case 5:
                BrushStyle.color = Color.rgb(192, 161, 78);
                BrushStyle.brushRes = R.drawable.ic_new_brush_six;
                BrushStyle.sandRes = R.drawable.ic_sand_six;
                break;
        }

        sandView = findViewById(R.id.drawView);
        // Read back from the static fields so the view gets the preset chosen above.
        int brushRes, sandRes, color;
        brushRes = BrushStyle.brushRes;
        sandRes = BrushStyle.sandRes;
        color = BrushStyle.color;
        // Skipped in a layout editor preview, where the view is shown without these bitmaps and
        // paints.
        if (!sandView.isInEditMode()) {
            sandView.path = new Path();
            sandView.brushPaint = new Paint();
            sandView.brushResId = brushRes;
            sandView.sandResId = sandRes;
            sandView.outlineColor = color;
            Bitmap brushBitmap = BitmapFactory.decodeResource(sandView.getResources(), brushRes);
            // The brush texture is tiled in both directions and used as the paint's shader, so
            // strokes show the texture instead of a flat color.
            BitmapShader shader = new BitmapShader(brushBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            sandView.brushPaint.setColor(Color.WHITE);
            sandView.brushPaint.setShader(shader);
            sandView.brushPaint.setAntiAlias(true);
            // Strokes are 20 pixels wide with round joins and caps, so corners and segment ends
            // come out rounded.
            sandView.brushPaint.setStrokeWidth(20);
            sandView.brushPaint.setStyle(Paint.Style.STROKE);
            sandView.brushPaint.setStrokeJoin(Paint.Join.ROUND);
            sandView.brushPaint.setStrokeCap(Paint.Cap.ROUND);
            sandView.bitmapPaint = new Paint(Paint.DITHER_FLAG);
            sandView.outlinePaint = new Paint();
            sandView.outlinePaint.setColor(color);
            // The outline paint draws 7-pixel strokes in the preset color.
            sandView.outlinePaint.setStrokeWidth(7);
            sandView.outlinePaint.setStyle(Paint.Style.STROKE);
            // The sand drawable is decoded twice and each copy is made mutable in ARGB_8888. As a
            // result, sandBitmap and originalSandBitmap start as two separate bitmaps with the
            // same pixels.
            sandView.sandBitmap = BitmapFactory.decodeResource(sandView.getResources(), sandRes).copy(Bitmap.Config.ARGB_8888, true);
            sandView.originalSandBitmap = BitmapFactory.decodeResource(sandView.getResources(), sandRes).copy(Bitmap.Config.ARGB_8888, true);
        }

        // undo
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sandView.sandBitmap = sandView.originalSandBitmap;
                // Both lists act as stacks at their ends. With paths [A, B, C], undo leaves [A, B]
                // and puts C at the end of undonePaths, and redo then restores [A, B, C]. With no
                // paths a toast is shown instead.
                if (sandView.paths.size() > 0) {
                    sandView.undonePaths.add(sandView.paths.get((sandView.paths.size() - 1)));
                    sandView.paths.remove(sandView.paths.size() - 1);
                    sandView.invalidate();
                } else
                    Toast.makeText(sandView.getContext(), "nothing more to undo", Toast.LENGTH_SHORT).show();
            }
        });

        // redo
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo takes the most recently undone path, so repeated redos replay the undos in
                // reverse order. An empty undonePaths shows a toast.
                if (sandView.undonePaths.size() > 0) {
                    sandView.paths.add(sandView.undonePaths.get((sandView.undonePaths.size() - 1)));
                    sandView.undonePaths.remove(sandView.undonePaths.size() - 1);
                    sandView.invalidate();
                } else
                    Toast.makeText(sandView.getContext(), "nothing more to redo", Toast.LENGTH_SHORT).show();
            }
        });

        //save
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both storage permissions must be granted before the file is written.
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                };
                String[] permissions;
                List<String> permissionsList = new ArrayList<String>();
                boolean permissionsHasAll = true;
                // Request code 100 is the only value onSaveRequested acts on.
                int permissionsResultAction = 100;
                /* Filter permissions that we don't have */
                for (int i = 0; i < PERMISSIONS.length; i++) {
                    // Collects only the permissions not yet granted; permissionsHasAll turns false
                    // as soon as one is missing.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(PERMISSIONS[i]);
                        permissionsHasAll = false;
                    }
                }
                permissions = permissionsList.toArray(new String[permissionsList.size()]);

                if (!permissionsHasAll) {
                    /* Check if we should display a nice rationale */
                    boolean shouldShowRationale = false;
                    int denied = PackageManager.PERMISSION_GRANTED;
                    for (String permission : permissions) {
                        // Each check adds 0 when granted or -1 when denied, so the total stays 0
                        // only if every listed permission is now granted. For example, two denied
                        // permissions give -2.
                        denied += ContextCompat.checkSelfPermission(DrawActivity.this, permission);
                        shouldShowRationale = shouldShowRationale || (
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permission))
                        );
                    }
                    if (denied != PackageManager.PERMISSION_GRANTED) {
                        // From API level M the activity's own requestPermissions asks at run time.
                        // Older levels go through ActivityCompat only when the activity implements
                        // its result callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (DrawActivity.this instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                                ((ActivityCompat.RequestPermissionsRequestCodeValidator) DrawActivity.this).validateRequestPermissionsRequestCode(permissionsResultAction);
                            }
                            requestPermissions(permissions, permissionsResultAction);
                        } else if (DrawActivity.this instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                            ActivityCompat.requestPermissions(DrawActivity.this, permissions, permissionsResultAction);
                        }
                    } else {
                        // Every permission is granted, so the save runs at once with the same
                        // request code.
                        onSaveRequested(permissionsResultAction);
                    }
                } else {
                    onSaveRequested(permissionsResultAction);
                }
            }
        });

        //reset
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sandView.sandBitmap = sandView.originalSandBitmap;
                sandView.paths.clear();
                sandView.undonePaths.clear();
                sandView.invalidate();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The ad is shared through MainActivity's static field. When it is null or not yet loaded,
        // the screen closes at once.
        if (MainActivity.interstitialAd != null) {
            if (MainActivity.interstitialAd.isLoaded()) {
                MainActivity.interstitialAd.show();
                // When the shown ad is closed, a new ad is requested for the next use, and only
                // then does this screen finish.
                MainActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        MainActivity.interstitialAd.loadAd(MainActivity.adRequest);
                        DrawActivity.this.finish();
                    }
                });
            } else {
                DrawActivity.this.finish();
            }
        }else {
            DrawActivity.this.finish();
        }
    }

    // ONSAVE REQUESTED.
    @Override
    public final void onSaveRequested(final int resultCode)
    {
        // Only request code 100 saves; any other code does nothing.
        if (resultCode == 100) {
            // Captures the drawing as a bitmap before any file work.
            Bitmap b = sandView.getCanvasBitmap();
            try {

                File myDir = null;
                String STORE_DIRECTORY = null;
                String state = Environment.getExternalStorageState();

                // In either storage state the folder is named after the app_name string and placed
                // under the external storage root.
                if (state.contains(Environment.MEDIA_MOUNTED)) {
                    STORE_DIRECTORY = Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.app_name);
                    myDir = new File(STORE_DIRECTORY);
                } else {
                    STORE_DIRECTORY = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                    myDir = new File(STORE_DIRECTORY);
                }
                // The folder is used if it exists or can be created. Otherwise a failure toast is
                // shown and nothing is written.
                if (myDir.exists() || myDir.mkdirs()) {
                    Calendar cal = Calendar.getInstance();
                    // The file name is "Image_" plus the current time in milliseconds, so saves
                    // made at different milliseconds get distinct files.
                    File f = new File(myDir.getAbsolutePath() + File.separator + "Image_" + cal.getTimeInMillis() + ".png");
                    f.createNewFile();
                    // The PNG is compressed into memory first and then written in one call. PNG is
                    // lossless, so the quality value 100 does not change its output.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    FileOutputStream fo = new FileOutputStream(f);
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        // The stream is closed even when the write throws; the exception then
                        // reaches the catch below.
                        fo.close();
                    }

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                    // Registering the absolute path in the external images collection lets
                    // media-browsing apps list the new file.
                    values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                    getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Toast.makeText(DrawActivity.this,getResources().getString(R.string.save_msg),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DrawActivity.this,getResources().getString(R.string.not_save_msg),Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(DrawActivity.this,getResources().getString(R.string.not_save_msg),Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(DrawActivity.this,getResources().getString(R.string.not_save_msg),Toast.LENGTH_SHORT).show();
            }
        }
    }

}
