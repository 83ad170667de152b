/*
 * Offers take-photo, album, enlarge and cancel choices for one image slot. Before showing, the
 * caller sets the slot with setOrigin and a listener with setOnPhotoClickListener. Take-photo,
 * album and enlarge each report the stored origin to the matching callback and then dismiss;
 * cancel only dismisses.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;

public class UpLoadPicPopup extends BasePopup {
    /**
     * Origin tags a caller can pass to setOrigin, so one listener can tell which picture slot a
     * choice is for.
     */
    public static final String FLAG1 = "idPic";//身份证正面
    public static final String FLAG2 = "reverseIdPic";//身份证反面
    public static final String FLAG3 = "licensePic";//营业执照

    private Activity context;
    private TextView takePic;
    private TextView album;
    private TextView cancel;
    private TextView tv_enlarge;
    private OnPhotoClickListener listener;
    private View contentView;
    private String origin;

    public UpLoadPicPopup(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_photo, null);
        setContentView(contentView);
        // Applies the popAnimation style to the popup's show and hide transitions.
        setAnimationStyle(R.style.popAnimation);
        initView();
        setView();
    }
    /**
     * Stored and passed unchanged to every callback; if it is never set, the callbacks receive
     * null.
     */
    public void setOrigin(String origin){
        this.origin = origin;
    }
    private void initView(){
        takePic = (TextView)contentView.findViewById(R.id.takePic);
        album = (TextView)contentView.findViewById(R.id.album);
        cancel = (TextView)contentView.findViewById(R.id.popup_cancel);
        tv_enlarge = (TextView) contentView.findViewById(R.id.tv_enlarge);
    }

    private void setView() {
        // Each listener runs before dismiss, so it acts while the popup is still showing.
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.takePictureBack(origin);
                dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.albumBack(origin);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_enlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.enlarge(origin);
                dismiss();
            }
        });
    }
    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the origin string given to setOrigin.
     */
    public interface OnPhotoClickListener{
        void takePictureBack(String str);
        void albumBack(String str);
        void enlarge(String str);
    }
}
