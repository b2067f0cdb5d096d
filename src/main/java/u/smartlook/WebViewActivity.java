/*
 * Opens the URL from the launching intent's "link" extra in a WebView with JavaScript on. It ties
 * one progress dialog to the page lifecycle: the dialog is shown when each page starts and
 * dismissed when the page finishes or a load error arrives. Because a WebViewClient is set, links
 * tapped inside the page load in this same WebView instead of a browser, and each such load
 * repeats the show and dismiss. The up arrow acts as back, and redirect_home opens the home
 * screen.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows one of the site's admin pages (extra "link", from WebLinkActivity) inside the app, with a
 * progress dialog while it loads.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView web_view;
    ImageView redirect_home;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // One dialog serves the whole life of the activity and is reused for every page load, so
        // showing it again doesn't stack a second dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
            }
        });

        web_view = findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors dismiss the dialog too, so a failed page doesn't leave it covering
                // the screen.
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
