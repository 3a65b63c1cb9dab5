/*
 * A first-run language picker. Tapping French or Arabic stores the code "fr" or "ar" together with
 * the ask-again choice, each in its own private SharedPreferences file. It then applies the locale
 * through Tools, opens SignIn and finishes. The checkbox must be set before a language is tapped,
 * because the ask-again value is read at the moment the language is stored.
 */
package com.app.ts.tsclient.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.objects.Tools;

public class ChooseTheLanguage extends AppCompatActivity {

    /**
     * Inverse of the checkbox: ticking it stores false.
     */
    private boolean askAgain = true;

    /**
     * Each constant is both the preference key and the suffix of its file name, e.g.
     * "<package>.ASK_AGAIN".
     */
    public static String ASK_AGAIN = "ASK_AGAIN";
    public static String LANGUAGE = "LANGUAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_the_language);

        RadioGroup radioGroup = findViewById(R.id.choiceGroupButton);

        AppCompatCheckBox checkBox = findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                askAgain = !isChecked;
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.languageFR:
                        storeLanguage("fr");
                        // Runs after storeLanguage, so the value Tools.restoreLanguage reads is
                        // the one just written.
                        Tools.changeLocale(getBaseContext(), Tools.restoreLanguage(getBaseContext()));
                        startActivity(new Intent(ChooseTheLanguage.this, SignIn.class));
                        ChooseTheLanguage.this.finish();
                        break;
                    case  R.id.languageAR:
                        storeLanguage("ar");
                        Tools.changeLocale(getBaseContext(), Tools.restoreLanguage(getBaseContext()));
                        startActivity(new Intent(ChooseTheLanguage.this, SignIn.class));
                        ChooseTheLanguage.this.finish();
                        break;
                }
            }
        });

    }

    private void storeAskAgain(){
        SharedPreferences mSharedPreferences = this.getSharedPreferences(this.getPackageName() + "." + ASK_AGAIN, Context.MODE_PRIVATE);
        // Editor.clear() is applied before the puts regardless of call order, so the file ends up
        // holding only this one key.
        mSharedPreferences.edit().putBoolean(ASK_AGAIN, askAgain).clear().apply();
    }

    private void storeLanguage(String language){
        // The ask-again flag is saved only when a language is chosen, never on its own.
        storeAskAgain();
        SharedPreferences mSharedPreferences = this.getSharedPreferences(this.getPackageName() + "." + LANGUAGE, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(LANGUAGE, language).clear().apply();
    }
}
