// Stand-in for the text module's TextActivity: an EditText filled from "text" and a done button.
// Done returns RESULT_OK with every key it was given, defaults for those it was not, and the new
// text; an empty text returns RESULT_CANCELED.
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextActivity extends Activity {
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle given = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setId(android.R.id.edit);
        editText.setText(given.getString("text", ""));
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        layout.addView(editText);
        layout.addView(done);
        setContentView(layout);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                int side = (int) (200 * getResources().getDisplayMetrics().density);
                Bundle result = new Bundle();
                result.putInt("X", 0);
                result.putInt("Y", 0);
                result.putInt("wi", side);
                result.putInt("he", side);
                result.putString("fontName", "");
                result.putInt("tColor", Color.parseColor("#4149b6"));
                result.putInt("tAlpha", 100);
                result.putInt("shadowColor", Color.parseColor("#7641b6"));
                result.putInt("shadowProg", 5);
                result.putInt("bgColor", 0);
                result.putString("bgDrawable", "0");
                result.putInt("bgAlpha", 255);
                result.putFloat("rotation", 0);
                result.putAll(given);
                result.putString("text", text);
                setResult(RESULT_OK, new Intent().putExtras(result));
                finish();
            }
        });
    }
}
