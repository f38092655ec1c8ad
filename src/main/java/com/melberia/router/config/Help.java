package com.melberia.router.config;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows only the help layout and holds no state or listeners.
 */
public class Help extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_help);
	}
}
