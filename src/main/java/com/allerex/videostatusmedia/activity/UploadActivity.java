/*
 * Collects an uploader's name, email, video title and language plus a picked MP4 video, checks
 * them, and posts them as one multipart request. Picking a video first checks storage read
 * permission; the picker result stores the Uri, resolves a File path through PathUtils, shows the
 * file name and counts the stream length up to 8 MB. videoUri, videoFile and videoSize are set by
 * onActivityResult and read later by validateAndUpload and UploadTask. UploadTask builds the
 * request parts, passes itself as the ProgressRequestBody listener to drive the bar, and enqueues
 * the Retrofit call, whose callback hides the progress view.
 */
package com.allerex.videostatusmedia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.ProgressRequestBody;
import com.allerex.videostatusmedia.helper.PathUtils;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.SuccessResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class UploadActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText userNameEdit, emailEdit, languageEdit, titleEdit;
    private RelativeLayout selectVideoLayout;
    private Button newVideoButton;
    private TextView percentageText, errorText;
    private LinearLayout progressLayout;
    private RoundCornerProgressBar progressBar;
    /**
     * Only READ_EXTERNAL_STORAGE is asked for; the same array is checked before opening the picker
     * and passed to requestPermissions with request code 2.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * A null videoUri means no video has been picked yet, and validateAndUpload rejects it;
     * videoSize stays 0 until a pick is counted.
     */
    private Uri videoUri;
    private File videoFile;
    private long videoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the title and up arrow are set only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_upload_video);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        userNameEdit = (EditText) findViewById(R.id.uploadEdtUserName);
        emailEdit = (EditText) findViewById(R.id.uploadEdtEmail);
        titleEdit = (EditText) findViewById(R.id.uploadEdtVideoTitle);
        languageEdit = (EditText) findViewById(R.id.uploadEdtVideoLanguage);
        selectVideoLayout = (RelativeLayout) findViewById(R.id.uploadRLSelectVideo);
        newVideoButton = (Button) findViewById(R.id.uploadBtnNewVideo);
        progressLayout = (LinearLayout) findViewById(R.id.uploadLLProgressView);
        percentageText = (TextView) findViewById(R.id.uploadTxtPercentage);
        errorText = (TextView) findViewById(R.id.uploadTxtErrorMsg);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.uploadPGVideoUpload);

        selectVideoLayout.setOnClickListener(this);
        newVideoButton.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen, and the item is still passed to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uploadBtnNewVideo:
                validateAndUpload();
                break;
            case R.id.uploadRLSelectVideo:
                // With permission, the chooser opens with request code 1, which onActivityResult
                // handles; without it, permission is requested with code 2 and
                // onRequestPermissionsResult opens a picker once it is granted.
                if (hasPermissions(this, permissions)) {
                    Intent intent = new Intent();
                    intent.setType("video/mp4");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 1);
                } else
                    ActivityCompat.requestPermissions(this, permissions, 2);
                break;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows a toast; the upload starts
     * only when all pass. For example, with an empty name and a bad email, only "Please enter user
     * name" appears.
     */
    private void validateAndUpload() {
        if (userNameEdit.getText().toString().isEmpty()) {
            showToast("Please enter user name");
        } else if (emailEdit.getText().toString().isEmpty()) {
            showToast("Please enter email address");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()) {
            showToast("Please enter valid email");
        } else if (titleEdit.getText().toString().isEmpty()) {
            showToast("Please enter video title");
        } else if (languageEdit.getText().toString().isEmpty()) {
            showToast("Please enter video language");
        } else if (videoUri == null) {
            showToast("Please select video");
        } else if (videoSize >= 8 * 1024 * 1024) {
            showToast("Please select less then 8 MB");
        } else {
            new UploadTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request code 1 is handled, so a cancelled pick keeps the
        // previous selection. The content Uri is turned into a filesystem path, because the upload
        // body is built from that File.
        if (resultCode == RESULT_OK && requestCode == 1) {
            videoUri = data.getData();
            String path = PathUtils.getPath(this, videoUri);
            videoFile = new File(path);
            // errorText is reused here to show the picked file's name.
            errorText.setText(videoFile.getName());
            errorText.setVisibility(View.VISIBLE);
            try {
                InputStream inputStream = getContentResolver().openInputStream(videoUri);
                if (inputStream != null) {
                    // available() need not be the whole length, so the stream is counted, up to the
                    // 8 MB limit. If opening the stream throws or returns null, videoSize keeps its
                    // previous value.
                    long size = 0;
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    // size is tested before each read, so no further read happens once the limit
                    // is reached.
                    while (size < 8 * 1024 * 1024 && (read = inputStream.read(buffer)) != -1) {
                        size += read;
                    }
                    inputStream.close();
                    videoSize = size;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true below API 23, where permissions are granted at install, and also when context
     * or permissions is null. Otherwise it returns false at the first permission that is not
     * granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked, which matches the one-entry permissions array. On
        // grant, this opens a MediaStore video picker with request code 1, so the pick goes
        // through the same onActivityResult path.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 1);
        } else {
            showToast("Permission denied");
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class UploadTask extends AsyncTask<Void, Void, Void> implements ProgressRequestBody.ProgressListener {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the bar and text are
            // reset to 0 before any progress arrives.
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            percentageText.setText("0%");
            super.onPreExecute();
        }

        protected Void uploadVideo(Void... p) {

            InputStream inputStream = null;

            try {
                inputStream = getContentResolver().openInputStream(videoUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            byte[] buffer = new byte[8 * 1024 * 1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int read;
            try {
                if (inputStream != null) {
                    if ((read = inputStream.read(buffer)) != -1) { //READ FILE
                        baos.write(buffer, 0, read);     // Write To ByteArray
                    }
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            String userName = userNameEdit.getText().toString();
            String userEmail = emailEdit.getText().toString();
            String videoTitle = titleEdit.getText().toString();
            String videoLanguage = languageEdit.getText().toString();

            // The file part is sent under the name "vid_file" with the picked file's name, and its
            // body streams from videoFile through ProgressRequestBody. The four text fields are
            // sent as separate text/plain parts.
            MultipartBody.Part body = MultipartBody.Part.createFormData(
                    "vid_file", videoFile.getName(), new ProgressRequestBody(videoFile, this));
            RequestBody name =
                    RequestBody.create(
                            MediaType.parse("text/plain"), userName);
            RequestBody email =
                    RequestBody.create(
                            MediaType.parse("text/plain"), userEmail);
            RequestBody title =
                    RequestBody.create(
                            MediaType.parse("text/plain"), videoTitle);
            RequestBody language =
                    RequestBody.create(
                            MediaType.parse("text/plain"), videoLanguage);

            // The service is built from the shared client in ServiceLocator, and the URL is the
            // old base URL followed by "upload.php". enqueue returns at once, so the background
            // step ends before the reply, and the result is handled only in the callbacks below,
            // which Retrofit delivers on the main thread on Android.
            VideoApi api = ServiceLocator.getClient().create(VideoApi.class);
            api.uploadVideo(Utility.getApiOldBaseUrl().concat("upload.php"), name, email, title, language, body).enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    // Success needs a non-null body whose success field equals "true" ignoring
                    // case, so "TRUE" also counts. A non-2xx reply has a null body and goes to the
                    // else branch.
                    if (response.body() != null && response.body().getSuccess().equalsIgnoreCase("true")) {
                        progressLayout.setVisibility(View.GONE);
                        // After a successful upload, the text fields and the shown file name are
                        // cleared.
                        userNameEdit.setText("");
                        emailEdit.setText("");
                        titleEdit.setText("");
                        languageEdit.setText("");
                        errorText.setVisibility(View.GONE);
                        errorText.setText("");
                        showToast("Upload video successfully");
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        showToast("Something went wrong, Please try after sometime");
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    // Network or parsing failures end up here, and the progress view is hidden
                    // just as in the error branch.
                    t.printStackTrace();
                    progressLayout.setVisibility(View.GONE);
                    showToast("Something went wrong, Please try after sometime");
                }
            });
            return null;
        }

        @Override
        public void onProgress(int progress) {
            progressBar.setProgress(progress);
            // "%s%%" adds a literal percent sign, so a progress of 42 shows "42%".
            percentageText.setText(String.format("%s%%", String.valueOf(progress)));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Delegates to uploadVideo, which returns null because the outcome arrives through the
            // Retrofit callback instead.
            return uploadVideo(voids);
        }
    }

}
