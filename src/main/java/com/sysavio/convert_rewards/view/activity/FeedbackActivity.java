/*
 * Validates the email and feedback text, takes the name and phone from saved prefs, and sends them
 * through ApiRequest as form fields plus an optional image file part. Picking an image copies it
 * into the cache so it can be sent as a file, and cancelling detaches it. On success the server's
 * message is shown and the screen closes; on error the form stays filled for another try.
 */
package com.sysavio.convert_rewards.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.binding.FeedbackBinding;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RetryCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the user's feedback, with an optional attached image, to feedback.php.
 */
public class FeedbackActivity extends BaseActivity {

    private static final int PICK_IMAGE = 1;
    private final String marketUrlFormat = "market://details?id=%s";
    private FeedbackBinding binding;
    /**
     * Copy of the picked image in the cache folder, sent as a file part; null when none is
     * attached.
     */
    private File attachedFile;
    /**
     * Patterns.EMAIL_ADDRESS as a regex string, which String.matches tests against the whole
     * input.
     */
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

    public static void startFeedbackActivity(Context context) {
        // Starts only from an AppCompatActivity; any other context does nothing.
        if (context instanceof AppCompatActivity) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
            applySlideTransition(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);
        setupToolbar((Toolbar) binding.toolbar.findViewById(R.id.toolbar), true, getString(R.string.feedback),
                (TextView) binding.toolbar.findViewById(R.id.tv_toolbar_title));
        binding.adView.loadAd(new AdRequest.Builder().build());
        binding.nameLabel.setText(PremiumCustomerPrefs.getUserName(this));
        // Stays hidden until an image is attached.
        binding.imageLayout.setVisibility(View.GONE);

        binding.playStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app's page for this package first; the catch falls back to
                    // the web address when no app handles market links.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(marketUrlFormat, getPackageName()))));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        binding.attachedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Accepts any image type; the answer comes back in onActivityResult under
                // PICK_IMAGE.
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching only drops the reference and the preview; the cached copy stays on
                // disk but is no longer sent.
                attachedFile = null;
                binding.attachedImage.setImageDrawable(null);
                binding.imageLayout.setVisibility(View.GONE);
            }
        });
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, keeps the current attachment.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // If the copy fails, attachedFile keeps its old value and a toast is shown.
                attachedFile = copyToCache(data.getData());
                binding.attachedImage.setImageBitmap(BitmapFactory.decodeFile(attachedFile.getPath()));
                binding.imageLayout.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                Log.d("feedbackactivity", "exception: " + e.getMessage());
                Toast.makeText(getApplicationContext(), "Could not attach the image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        // The file name is fixed, so each new pick overwrites the previous copy.
        File file = new File(getCacheDir(), "feedback_image");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private void submitFeedback() {
        String email = binding.emailInput.getText().toString().trim();
        String feedback = binding.feedbackInput.getText().toString().trim();
        if (email.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter your email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!email.matches(emailPattern)) {
            Toast.makeText(getApplicationContext(), "Please enter your correct email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (feedback.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter your feedback", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Phone and name come from saved prefs, not from the form; email and feedback are sent
        // trimmed.
        params.put("phone_number", PremiumCustomerPrefs.getMobile(this));
        params.put("name", PremiumCustomerPrefs.getUserName(this));
        params.put("email", email);
        params.put("feedback", feedback);
        // The map stays empty when nothing is attached, so the request then carries only text
        // fields.
        HashMap<String, File> files = new HashMap<>();
        if (attachedFile != null) {
            files.put("image", attachedFile);
        }

        try {
            ApiRequest.create(this)
                    .setUrl("feedback.php")
                    .setParams(params)
                    .setFiles(files)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            Log.d("feedbackactivity", "responce_success: " + response.toString());
                            dismissDialog();
                            // Shows the server's message field, or an empty string if it is
                            // absent, then closes the screen.
                            Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                            finish();
                        }

                        @Override
                        protected void onError(int statusCode, String message) {
                            Log.d("feedbackactivity", "responce_error: " + message);
                            dismissDialog();
                            // The form stays filled, so the user can submit again.
                            showSnackbar(binding.getRoot(), message, BaseTransientBottomBar.LENGTH_LONG);
                        }
                    });
        } catch (Exception e) {
            // Catches anything thrown while building or queuing the request. The retry action
            // reruns submitFeedback, which reads and validates the current inputs again.
            Log.d("feedbackactivity", "exception: " + e.getMessage());
            dismissDialog();
            showSnackbarWithAction(binding.getRoot(), e.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                @Override
                public void onRetry() {
                    submitFeedback();
                }
            });
        }
    }
}
