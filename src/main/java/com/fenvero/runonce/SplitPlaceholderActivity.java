/*
 * Shows a fixed layout and nothing else, with no state, input handling or navigation of its own.
 */
package com.fenvero.runonce;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder activity that only shows its layout.
 */
public class SplitPlaceholderActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_split_placeholder);
  }
}
