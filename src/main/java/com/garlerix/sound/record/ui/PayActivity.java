/*
 * Sets up a payment screen with two option rows, each with a check image, plus confirm and back
 * buttons. Clicks are handled by listener objects constructed with this activity.
 */
package com.garlerix.sound.record.ui;

import action.BackClickListener;
import action.ConfirmPayListener;
import action.SelectFirstOptionListener;
import action.SelectSecondOptionListener;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PayActivity extends AppCompatActivity {

    public ImageView backButton;
    public TextView confirmPayButton;
    public RelativeLayout firstPayOption;
    public RelativeLayout secondPayOption;
    public ImageView firstPayCheck;
    public ImageView secondPayCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427364);

        backButton = findViewById(2131230942);
        confirmPayButton = findViewById(2131231568);
        firstPayOption = findViewById(2131231277);
        secondPayOption = findViewById(2131231278);

        firstPayCheck = findViewById(2131231032);
        secondPayCheck = findViewById(2131231033);

        // The first option starts selected and the second does not, and the option listeners are
        // attached only after this starting state is set.
        firstPayCheck.setSelected(true);
        secondPayCheck.setSelected(false);

        firstPayOption.setOnClickListener(new SelectFirstOptionListener(this));
        secondPayOption.setOnClickListener(new SelectSecondOptionListener(this));
        confirmPayButton.setOnClickListener(new ConfirmPayListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
    }
}
