package com.tormerio.app.framework.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the framework's apps.
 */
public class HSAppCompatActivity extends AppCompatActivity {
}
