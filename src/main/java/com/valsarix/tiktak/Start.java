package com.valsarix.tiktak;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valsarix.tiktak.Profile.Bank_Details;
import com.valsarix.tiktak.SimpleClasses.Variables;

import ly.img.android.IMGLY;

/**
 * The launcher: sets what the app sets at start and opens each screen of the program.
 */
public class Start extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMGLY.init(this);
        Variables.sharedPreferences = getSharedPreferences(Variables.pref_name, MODE_PRIVATE);

        LinearLayout screens = new LinearLayout(this);
        screens.setOrientation(LinearLayout.VERTICAL);
        addButton(screens, R.string.bank_details, new Intent(this, Bank_Details.class));
        setContentView(screens);
    }

    private void addButton(LinearLayout screens, int text, Intent intent) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> startActivity(intent));
        screens.addView(button);
    }
}
