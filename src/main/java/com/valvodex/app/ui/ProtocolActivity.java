/*
 * Shows a static agreement screen titled 代驾协议, whose header logo works as a back control that
 * finishes the activity.
 */
package com.valvodex.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ProtocolActivity extends Activity implements View.OnClickListener{
	private TextView headerBack;
	private TextView headerTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_protocol);
		init();
	}
	
	void init(){
		// The header logo view acts as the back control, so it is made visible here and routed to
		// onClick().
		headerBack = (TextView)findViewById(R.id.xmlHeaderLogo);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		
		headerTitle = (TextView)findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("代驾协议");
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.xmlHeaderLogo:
			finish();
			break;
		}
		
	}

}
