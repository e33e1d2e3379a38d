/*
 * Checks a store page for a newer app version and offers an update. Callers pass the activity as
 * the single execute argument. doInBackground fetches the page and returns the first matching
 * version string, or null. onPostExecute compares it with the built version and, when it is newer,
 * shows a dialog whose confirm button opens the store page and finishes the activity.
 */
package biz.garvoza.fminterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.IOException;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class VersionCheckTask extends AsyncTask<Context, Void, String> {
    private Context context;
    private String appVersion;

    VersionCheckTask() {
        new AppCompatActivity();
        // The current version comes from the build configuration, while the context is set only
        // when doInBackground runs.
        appVersion = FatosBuildConfig.FatosAppVersion;
        context = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Context... params) {
        // Only the first context passed to execute is used. onPostExecute later casts it to
        // FMBaseActivity.
        this.context = params[0];
        String newVersion = null;
        try {
            // The base address comes from the navi.server.url system property, with the store host
            // as the default. The request times out after 30 seconds.
            Document doc =     Jsoup.connect(System.getProperty("navi.server.url", "https://play.google.com") + "/store/apps/details?id=biz.fatos.anavi").timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            Elements elements = doc.select(".htlgb");
            for(int i = 0 ; i < elements.size() ; i++){
                String text = elements.get(i).text();
                // The text must be v followed by three single-digit parts, so v1.2.3 matches but
                // v1.10.0 does not. The first match wins.
                if(Pattern.matches("^v[0-9]{1}\\.[0-9]{1}\\.[0-9]{1}$", text)) {
                    newVersion = text;
                    break;
                }
            }
        } catch (IOException e) {
            // A network or parse failure leaves newVersion null, which onPostExecute treats as
            // nothing to offer.
            e.printStackTrace();
        }
        return newVersion;
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
        // The check applies only when the service type is 1; otherwise the result is ignored.
        if(PathPointInfo.m_nServiceType == 1) {
            if (onlineVersion != null) {
                // The v is removed and the parts are compared as numbers from the left, e.g.
                // v1.2.4 beats 1.2.3 and 0.9.10 beats 0.9.9. Each part of the current version must
                // be digits too, or parseInt throws.
                String[] newVer = onlineVersion.replace("v","").split("\\.");
                String[] currentVer = appVersion.replace("v","").split("\\.");
                int order = 0;
                // Only the parts both versions have are compared. For example, 1.2 against 1.2.0
                // gives 0, so no dialog appears.
                for (int i = 0; order == 0 && i < Math.min(newVer.length, currentVer.length); i++) {
                    order = Integer.compare(Integer.parseInt(newVer[i]), Integer.parseInt(currentVer[i]));
                }
                if (order > 0) {
                    ((FMBaseActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new SweetNoAniAlertDialog(context, 3)
                                    .setTitleText(context.getResources().getString(R.string.apk_update_title))
                                    .setContentText(context.getResources().getString(R.string.force_closed))
                                    .setConfirmText(context.getResources().getString(R.string.force_goplaystore))
                                    .setCancelText(context.getResources().getString(R.string.string_cancelupdate))
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();

                                            // Opens the store listing for the app and then
                                            // finishes the current activity.
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=biz.fatos.anavi"));
                                            ((FMBaseActivity) context).startActivity(intent);
                                            ((FMBaseActivity) context).finish();
                                        }
                                    })
                                    .setCancelClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
                }
            }
        }
        super.onPostExecute(onlineVersion);
    }
}
