package com.garvorix.eric.proaudiolimitercalculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Two calculators share this screen. One gives a limiter threshold from speaker rating and amp
 * gain. The other gives amp gain from rated output and input level. Every field is parsed with
 * Double.valueOf, after hasNumbers has checked that it can be.
 */
public class MainActivity extends AppCompatActivity {

    private Looping looping;
    InterstitialAd mInterstitialAd;

    @Override
     protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

       MobileAds.initialize(this,getString(R.string.app_id));
       AdView adView = (AdView) findViewById(R.id.adView);
       AdRequest adRequest = new AdRequest.Builder()
               .build();
       adView.loadAd(adRequest);


       mInterstitialAd = new InterstitialAd(this);
       // set the ad unit ID
       mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

       // show the interstitial as soon as it has loaded
       mInterstitialAd.setAdListener(new AdListener() {
           @Override
           public void onAdLoaded() {
               super.onAdLoaded();
               // The interstitial is never loaded in onCreate, so loads come only from
               // requestNewInterstitial. This listener stays attached, so every finished load is
               // shown at once.
               if (mInterstitialAd.isLoaded()) {
                   mInterstitialAd.show();
               }
           }

           @Override
           public void onAdClosed() {
           }
       });

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private boolean hasNumbers(EditText... fields) {
        try {
            for (EditText field : fields) {
                Double.valueOf(field.getText().toString());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void SleepWithoutInterrupt(long millis)
    {
        try{
            Thread.sleep(millis);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        // Drops the flag added in onResume before super.onPause, so the display can sleep once
        // this screen leaves the foreground.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    private class Looping extends Thread{
        TextView AmpOut;
        EditText editpowertext;


        @Override
        public void run() {
            while (true) {


            }

        }
    }


    @Override
    protected void      onDestroy() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        super.onDestroy();
    }





    public void calculatelimiter(View view) {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        EditText editpowerText = (EditText) findViewById(R.id.editpowerText);
        EditText editImpedanceText = (EditText) findViewById(R.id.editImpedanceText);
        EditText editAmpGainText =  (EditText) findViewById(R.id.editAmpGainText);
        if (!hasNumbers(editpowerText, editImpedanceText, editAmpGainText)) {
            Toast.makeText(getApplicationContext(), "Please enter numbers", Toast.LENGTH_LONG).show();
            return;
        }
        double speakerPower =Double.valueOf(editpowerText.getText().toString());
        double speakerImpedance =Double.valueOf(editImpedanceText.getText().toString());
        double ampGain =Double.valueOf(editAmpGainText.getText().toString());

        // Example: 100 W into 8 ohms gives sqrt(800) = 28.28 V and 20*log10(28.28/0.775) = 31.24
        // dBu. With 26 dB of gain, the threshold is 5.2 dBu. Zero power gives -Infinity and
        // negative input gives NaN.
        double Vout, dBuOut,limitThres,dBuOut2,Vout2,Power2;

        //assume the limiter threshold is at full power output, so need to substract the following calculated
        //limiter value from the limiter front lut potentiometer to get the actual limiter threshold

        // Vout = sqrt(P*R);
        Vout= Math.sqrt(speakerPower* speakerImpedance );

        //20*log(Vout/0.775)
        dBuOut=20*Math.log10(Vout/0.775);

        //calculate limiter threshold level
        limitThres = dBuOut - ampGain;

        // The toast and LimitThresshow both round the same value to one decimal.
        Toast.makeText(getApplicationContext(),
                "Suggested Limiter Setting <= " + String.format("%.1f",limitThres), Toast.LENGTH_LONG).show();

        //A/B test of the suggested limiter value
        TextView outvoltageText = (TextView)findViewById(R.id.AmpOutshow);
        outvoltageText.setText(String.format("%.2f",Vout));


        TextView outdbuText = (TextView)findViewById(R.id.AmpOutdBuTextshow);
        outdbuText.setText(String.format("%.2f",dBuOut));


        TextView limiterThresSeleText = (TextView)findViewById(R.id.LimitThresshow);
        limiterThresSeleText.setText(String.format("%.1f", limitThres)); //android format method


        //B test methodology
        EditText limiterThresText = (EditText) findViewById(R.id.editLimitThresText);
        // Runs the first result backwards from the threshold the user typed: 5.2 + 26 = 31.2 dBu
        // at the amp output. An empty threshold field leaves only the first result.
        if (!hasNumbers(limiterThresText)) {
            return;
        }
        dBuOut2=Double.valueOf(limiterThresText.getText().toString())+Double.valueOf(editAmpGainText.getText().toString());
        TextView dbuOut2Text = (TextView)findViewById(R.id.AmpOutdBuTextshow1);
        dbuOut2Text.setText(String.format("%.1f",dBuOut2));


        //Calculate Voltage Out2
        Vout2 = Math.pow(10.0, dBuOut2/20.0)*0.775;
        // This inverts the dBu step above: 0.775 * 10^(31.2/20) = 28.14 V.
        TextView Vout2Text = (TextView)findViewById(R.id.AmpOutshow1);
        Vout2Text.setText(String.format("%.1f",Vout2));

        //calculate power
        Power2= Math.pow(Vout2,2)/Double.valueOf(editImpedanceText.getText().toString());
        // P = V^2 / R, so 28.14^2 / 8 = 99.0 W. A zero impedance yields Infinity, which trips the
        // warning below.
        TextView P2Text = (TextView)findViewById(R.id.Powershow);
        P2Text.setText(String.format("%.1f",Power2));

        //warning if P2 exceeds speaker power
        if (Power2>Double.valueOf(editpowerText.getText().toString())){

            // Warns only when the typed threshold would push the speaker past its rating; equal
            // power does not warn.
            Toast.makeText(getApplicationContext(),
                    "WARNING! Output power exceeds speaker power. Your speaker RMS power is "
                            + Double.valueOf(editpowerText.getText().toString()) + "W and amp power is "
                            + String.format("%.1f",Power2) + "W", Toast.LENGTH_LONG).show();
        }

    }



    public void calculateAmpGain(View view) {



        EditText editpowerTextAmp = (EditText) findViewById(R.id.editpowerTextAmp);
        EditText editLoadImpedanceAmp = (EditText) findViewById(R.id.editLoadImpedanceAmp);
        EditText editAmpVoltageTextAmp =  (EditText) findViewById(R.id.editAmpGainTextAmp);
        EditText editAmpGainTimesAmp =  (EditText) findViewById(R.id.editAmpGainTimesAmp);
        if (!hasNumbers(editpowerTextAmp, editLoadImpedanceAmp, editAmpVoltageTextAmp)) {
            Toast.makeText(getApplicationContext(), "Please enter numbers", Toast.LENGTH_LONG).show();
            return;
        }

        double speakerPower =Double.valueOf(editpowerTextAmp.getText().toString());
        double speakerImpedance =Double.valueOf(editLoadImpedanceAmp.getText().toString());


        double Vout, dBuOut;

        // Vout = sqrt(P*R);
        Vout= Math.sqrt(speakerPower* speakerImpedance );

        //20*log(Vout/0.775)
        dBuOut=20*Math.log10(Vout/0.775);

        TextView outvoltageText = (TextView)findViewById(R.id.AmpOutshowAmp);
        outvoltageText.setText(String.format("%.2f",Vout));


        TextView outdbuText = (TextView)findViewById(R.id.AmpOutdBuTextshowAmp);
        outdbuText.setText(String.format("%.2f",dBuOut));

        //calculate amplifier gain factor -> gain = Vout/Vin;
        double ampVoltageIn =Double.valueOf(editAmpVoltageTextAmp.getText().toString());
        // Example: 31.24 dBu out with 1.228 V in (about 4.0 dBu) gives about 27.2 dB of gain.
        double ampGain_db = dBuOut- 20*Math.log10(ampVoltageIn/0.775);
        TextView ampGainText = (TextView)findViewById(R.id.AmpGainTextShowAmp);
        ampGainText.setText(String.format("%.1f",ampGain_db));


        //calculate gain in db if only know number of gain times
        if (!hasNumbers(editAmpGainTimesAmp)) {
            return;
        }
        double ampGainTimes = Double.valueOf(editAmpGainTimesAmp.getText().toString());
        // A ratio of 20 gives 20*log10(20) = 26.0 dB. Zero gives -Infinity; a negative ratio gives
        // NaN.
        double ampGain_db2 = 20*Math.log10(ampGainTimes);

        TextView ampGainText2 = (TextView)findViewById(R.id.AmpGainTextShowAmp2);
        ampGainText2.setText(String.format("%.1f",ampGain_db2));

    }


    public void userguide(View view) {

        // Starts the interstitial load before opening the guide. The listener shows the ad
        // whenever loading finishes, which can be while the guide is open.
        requestNewInterstitial();

        Intent userguide = new Intent(this, UserGuide.class);
        startActivity(userguide);
    }
}
