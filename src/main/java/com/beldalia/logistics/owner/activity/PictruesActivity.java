/*
 * Base activity that takes a photo with the camera or picks one from the gallery, then hands the
 * file path to the subclass through backPicPath. takePictrue and album save the caller's origin
 * tag and go through the permission dispatcher. The dispatcher calls requestCamera or requestFile
 * once permissions are held, and the rationale or denial methods otherwise. onActivityResult
 * handles only RESULT_OK replies for the two request codes and turns each into a path: the
 * camera's output file or the gallery item's data column. The same origin comes back with the
 * path, so a subclass can tell which caller asked.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.beldalia.logistics.owner.utils.FileUtils;

import java.io.File;

import permissions.dispatcher.PermissionRequest;

public abstract class PictruesActivity extends Base1Activity {

    protected static final int TAKE_PICTURES = 99;
    protected static final int ALBUM = 100;

    /**
     * Tag from the last takePictrue or album call, returned unchanged with the path; a later call
     * overwrites it.
     */
    private String origin;


    /**
     * The file the camera writes to, created before the camera starts; uploadPic passes it on only
     * if the file exists.
     */
    protected File photoFile;
    private FileUtils fileUtils;

    public void takePictrue(String origin) {
        this.origin = origin;
        PictruesActivityPermissionsDispatcher.requestCameraWithCheck(this);

    }


    /**
     * Reached from the dispatcher only after the storage and camera permissions are held.
     */
    void requestCamera() {
        fileUtils = new FileUtils(this);
        photoFile = fileUtils.createNewFile();
        Intent takePictrueIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictrueIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The camera writes through a FileProvider content URI whose authority is the package name
        // plus ".provider". getUriForFile throws IllegalArgumentException if no provider with that
        // authority is configured.
        Uri uri = FileProvider.getUriForFile(PictruesActivity.this, getPackageName() + ".provider", photoFile);
        takePictrueIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictrueIntent, TAKE_PICTURES);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PictruesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showCameraPermission(final PermissionRequest request) {
        showRationalCamera(request, true);
    }

    /**
     * Both denial outcomes open the same settings dialog.
     */
    void onCameraDenied() {
        askCameraPermission(true);
    }

    void onCameraPermission() {
        askCameraPermission(true);
    }

    /**
     * The flag picks the message: true for the camera, false for the gallery. Confirming lets the
     * request go on to the system prompt, and cancelling reports a denial.
     */
    private void showRationalCamera(final PermissionRequest request, boolean camera) {
        String msg;
        if (camera) {
            msg = "使用相机需要读取文件权限和相机权限";
        } else {
            msg = "使用图库需要读取文件权限";
        }
        new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                request.proceed();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                request.cancel();
            }
        }).setMessage(msg).setCancelable(false).show();
    }

    /**
     * Shown after a denial. The positive button opens this app's details page in the system
     * settings, where the user can grant the permissions.
     */
    private void askCameraPermission(boolean camera) {
        String msg;
        if (camera) {
            msg = "使用相机需要读取文件权限和相机权限，可以去设置开启";
        } else {
            msg = "使用相册需要读取文件权限";
        }
        new AlertDialog.Builder(this).setMessage(msg).setNegativeButton("取消", null).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);


            }
        }).setCancelable(false).show();
    }

    protected void album(String origin) {
        this.origin = origin;
        PictruesActivityPermissionsDispatcher.requestFileWithCheck(this);
    }
    /**
     * Reached from the dispatcher once storage permission is held; opens a picker for any image
     * type.
     */
    void requestFile() {
        Intent getAlbum = new Intent();
        getAlbum.setAction(Intent.ACTION_PICK);
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, ALBUM);
    }

    void showFilePermission(final PermissionRequest permission) {
        showRationalCamera(permission, false);
    }
    void fileDenied() {
        askCameraPermission(false);
    }
    void filePermission() {
        askCameraPermission(false);
    }

    /**
     * Turns a result into a file path and passes it with origin to backPicPath; nothing is passed
     * if the photo file is missing.
     */
    private void uploadPic(int requestCode, Intent data) {
        if (requestCode == TAKE_PICTURES) {
            if (photoFile != null && photoFile.exists()) {
                backPicPath(photoFile.getAbsolutePath(), origin);
            }

        } else if (requestCode == ALBUM) {
            // 查询所选图片的文件路径
            Uri uri = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor actualimagecursor = this.getContentResolver().query(uri, proj,
                    null, null, null);

            // Nothing is reported if the provider gives no row or no path column.
            if (actualimagecursor == null) return;
            // Reads only the first row and checks the column index first, since getColumnIndex
            // returns -1 when the column is absent.
            if (actualimagecursor.moveToFirst() && actualimagecursor.getColumnIndex(proj[0]) >= 0) {
                String img_path = actualimagecursor
                        .getString(actualimagecursor.getColumnIndex(proj[0]));

                backPicPath(img_path, origin);
            }
            // Closed only on the non-null path; the early return above has no cursor to close.
            actualimagecursor.close();

        }

    }

    /**
     * Receives the absolute photo path or the gallery path, together with the origin given to
     * takePictrue or album.
     */
    public abstract void backPicPath(String path, String origin);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; the super call still runs for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURES:
                    uploadPic(TAKE_PICTURES,data);
                    break;
                case ALBUM:
                    uploadPic(ALBUM,data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
