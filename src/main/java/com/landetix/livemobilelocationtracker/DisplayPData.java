/*
 * Loads the policy text off the main thread with LoadPolicyTask and lays it out on screen.
 * onPreExecute shows a non-cancelable progress dialog, doInBackground reads the asset through
 * readAsset, and onPostExecute splits the text, fills the four views, reveals policyLayout and
 * dismisses the dialog. The task both creates and dismisses the shared progressDialog field.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

/**
 * Shows the privacy policy from the "landetix.txt" asset, split into content, information,
 * security and contact views.
 */
public class DisplayPData extends AppCompatActivity {
    private ActionBar actionBar;
    android.widget.TextView contentView,infoView,securityView,contactView;
    ProgressDialog progressDialog;
    Charset charset = Charset.forName("UTF-8");
    Typeface typeface;
    LinearLayout policyLayout;

    /**
     * Reads the file line by line as UTF-8 and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n". On an IOException it logs the error and returns whatever text has been read so
     * far, possibly "". The method never returns null.
     */
    public String readAsset(Context context, String filename) {
        String data="";
        try {
            InputStream inputStream = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                data += mLine;
                data+="\n";
            }
            reader.close();

        } catch (MalformedURLException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}
        return data;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        actionBar = getSupportActionBar();
        ColorDrawable color = new ColorDrawable(Color.parseColor("#d74727"));
        actionBar.setBackgroundDrawable(color);
        typeface = Typeface.createFromAsset(getAssets(),"Sansation_Regular.ttf");
        SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Must be set before the task starts, because onPostExecute makes this layout visible.
        policyLayout = findViewById(R.id.policy1);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        contentView = findViewById(R.id.content);
        infoView = findViewById(R.id.info1);
        securityView = findViewById(R.id.security1);
        contactView = findViewById(R.id.contact1);

        try {
            // execute is called here on the main thread, so onPreExecute and onPostExecute also
            // run on it.
            new LoadPolicyTask().execute();
        }
        catch (Exception ex){
            progressDialog.dismiss();
            ex.printStackTrace();
        }
    }

    class LoadPolicyTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Stays null only if readAsset throws something other than the IOException it catches
            // itself.
            String content = null;

            try {
                content = readAsset(DisplayPData.this, "landetix.txt");
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return content;
        }

        @Override
        protected void onPostExecute(String contents) {
            super.onPostExecute(contents);

            if(contents != null) {
                // The four views use only the even sections: for "C&&h&&I&&h&&S&&h&&P", they get
                // C, I, S and P from indexes 0, 2, 4 and 6, and the odd pieces between them are
                // not shown.
                String[] sections = contents.split("&&");
                String content = sections[0];
                String[] information = sections[2].split("seperate");
                String security = sections[4];
                String[] contact = sections[6].split("seperate");

                contentView.setText(content);
                // Each of the first six "seperate" pieces is followed by a line separator, so the
                // last one also ends with a line break.
                infoView.setText(information[0] + System.getProperty("line.separator") + information[1]
                        + System.getProperty("line.separator") + information[2] + System.getProperty("line.separator")
                        + information[3] + System.getProperty("line.separator") + information[4]
                        + System.getProperty("line.separator") + information[5] + System.getProperty("line.separator"));
                securityView.setText(security);
                // The two contact pieces are joined by one line separator, with none after the
                // last.
                contactView.setText(contact[0] + System.getProperty("line.separator") + contact[1]);
            }
            // The layout is revealed even when contents is null, so the views then keep their
            // layout text.
            policyLayout.setVisibility(View.VISIBLE);
            try {
                progressDialog.dismiss();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }
}
