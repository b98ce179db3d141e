// Stand-in for the ZXing camera scanner screen (com.zxing.activity): the code is typed into a field
// (tag "scan_code") and OK (tag "scan_ok") returns it as
// the "result" extra with RESULT_OK.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setTag("scan_code");
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setTag("scan_ok");
		ok.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString()));
			finish();
		});
		root.addView(code);
		root.addView(ok);
		setContentView(root);
	}
}
