/*
 * Shows a 多人服务 page whose single button places a phone call to a fixed service number.
 */
package com.valvodex.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ServiceActivity extends MyActivity implements View.OnClickListener{
	
	private TextView headerTitle;
	private Button button;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_service);		
		init();
	}
	
	
	void init(){
		
		headerTitle = (TextView)findViewById(R.id.xmlHeaderTitle);
	
		headerTitle.setText("多人服务");
		
		button = (Button)findViewById(R.id.btnCode);
		button.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnCode:
			// ACTION_CALL dials directly without confirmation and needs the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:4000000000")));
			break;
			
		}
		
	}

}
