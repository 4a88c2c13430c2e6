/*
 * Reads the "path" and "name" extras from the starting intent, then shows the decoded image and
 * its name. Share sends the file as an image/png stream through a chooser, and back closes the
 * screen.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.tool.picmaker.photoseditor.R;

import java.io.File;

/**
 * Shows the image that PhotoEditor saved ("path", "name") and shares it through a chooser.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView; Android throws if this comes
        // after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        // Final so that the share listener can read it after onCreate returns.
        final String path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with a stream extra hands the file itself to the receiving app
                // rather than any text.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                // The chooser shows the list of apps on every tap, titled with the share string.
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen returns to the one that started it.
                finish();
            }
        });
    }
}
