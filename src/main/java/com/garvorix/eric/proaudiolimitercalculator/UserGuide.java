/*
 * Shows the user guide layout and, like the calculator screen, keeps the device screen awake once
 * it resumes.
 */
package com.garvorix.eric.proaudiolimitercalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class UserGuide extends AppCompatActivity  {



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);


    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = this.getWindow();
        // Set on every resume, since this flag belongs to this window and works only while the
        // window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


}
