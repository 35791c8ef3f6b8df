package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A page of text: the terms of use and privacy, or the title and text string resources given in
 * the extras (SFaq, SAuthorsWorksActivity).
 */
public class STermsOfUseActivity extends SActivityBase {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_text);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.slib_txt_tv_title)).setText(intent.getIntExtra(EXTRA_TITLE, R.string.slib_terms_of_use));
        ((TextView) findViewById(R.id.slib_txt_tv_text)).setText(intent.getIntExtra(EXTRA_TEXT, R.string.slib_terms_of_use_text));
        findViewById(R.id.slib_txt_sib_back).setOnClickListener(v -> finish());
    }
}
