package com.garvavel.mobatterycleaner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Offers the picture whose Uri string comes under "uri" to other apps through the share sheet.
 */
public class ActivityShare extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(getIntent().getStringExtra("uri")));
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
