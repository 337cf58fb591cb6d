/*
 * Shows a full-screen preview of an image file whose path comes in the "image" Intent extra, using
 * LargeImageView so large files can be shown by decoding from the file. The cancel button closes
 * the screen, and the share button saves a blurred background and opens ShareChannelActivity with
 * that path and the same image path.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.utils.FastBlurUtility;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

public class Share3Activity extends BaseActivity implements View.OnClickListener {

    private LargeImageView iv_share_content;
    private Button btn_share;
    private ImageView iv_cancel;

    @Override
    protected void initToolbar() {
        // Here the toolbar hook sets full-screen window flags so the preview fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        iv_share_content = findViewById(R.id.iv_share_content);
        iv_cancel = findViewById(R.id.iv_cancel);
        btn_share = findViewById(R.id.btn_share);

        iv_cancel.setOnClickListener(this);
        btn_share.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        try {
            // A missing or unreadable image path is caught here and only logged, leaving the
            // preview empty.
            iv_share_content.setImage(new FileBitmapDecoderFactory(getIntent().getStringExtra("image")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                finish();
                break;

            case R.id.btn_share:

                String bgPath = FastBlurUtility.saveBitmap(Share3Activity.this, FastBlurUtility.getBlurBackgroundDrawer(Share3Activity.this));
                Intent intent = new Intent(Share3Activity.this, ShareChannelActivity.class);
                intent.putExtra("bgPath", bgPath);
                // The original image path is forwarded unchanged as the image to share.
                intent.putExtra("shareImagePath", getIntent().getStringExtra("image"));
                startActivity(intent);

                break;
        }
    }
}
