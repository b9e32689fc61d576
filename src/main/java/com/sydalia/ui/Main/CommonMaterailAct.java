/*
 * Bare AppCompat activity whose onCreate only calls the superclass and sets no content view.
 */
package com.sydalia.ui.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CommonMaterailAct extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
