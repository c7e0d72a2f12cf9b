/*
 * Shows a hosted chat page in a WebView with JavaScript, DOM storage and database storage enabled,
 * loading it only once the storage-read permission is held. onCreate either loads the page at once
 * or asks for the permission with request code 10001. onRequestPermissionsResult then loads the
 * page when the permission is granted, or shows a toast and closes the screen when it is refused.
 */
package ir.ralvilia.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.R;

public class ActivityWebView extends AppCompatActivity {

    WebView webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        webview = findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        // These settings are applied before any load so the page's scripts and storage work from
        // the first request.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);


        if (checkPermission()){
            webview.loadUrl("https://www.goftino.com/c/YOUR_GOFTINO_ID");

        }else
            requestPermission();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10001 is the code passed in requestPermission; results for any other code are ignored.
        switch (requestCode){
            case 10001:
                // An empty result array, as from an interrupted request, is treated like a refusal
                // and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    webview.loadUrl("https://www.goftino.com/c/YOUR_GOFTINO_ID");
                }else {
                    Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    private boolean checkPermission() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10001);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
