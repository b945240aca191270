/*
 * Base activity that scales layouts by screen height: isBaseOnWidth returns false, so AutoSize
 * maps the full screen height to the 667 dp that getSizeInDp returns.
 */
package com.garratec.oxicare.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

public class BaseActivity extends AppCompatActivity implements CustomAdapt {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoSize.auto();
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 667;
    }
}
