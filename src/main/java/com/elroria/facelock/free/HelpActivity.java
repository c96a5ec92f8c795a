/*
 * Shows the tips string resource as plain text inside a ScrollView built in code, so long help
 * text can scroll.
 */
package com.elroria.facelock.free;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tips = new TextView(this);
        tips.setText(R.string.tips);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(tips);
        setContentView(scroll);
    }
}
