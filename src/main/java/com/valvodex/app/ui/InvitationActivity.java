/*
 * Shows a radio group of sharing choices and starts a share when one becomes checked. The message
 * choice opens the system SMS composer, the weixin choice offers a dialog for Wechat or
 * WechatMoments, and the sina choice posts through ShareSDK's SinaWeibo platform, all with the
 * same sendMessage text. ShareSDK reports each outcome through onComplete, onError or onCancel,
 * which post a MSG_ACTION_CCALLBACK message via UIHandler so that handleMessage can turn it into a
 * short-lived status-bar notification. After each attempt go_erweima moves the check back to
 * erweimaButton, so picking the same choice again fires onCheckedChanged again.
 */
package com.valvodex.app.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valvodex.app.entity.ObjInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：邀请好友
 */
public class InvitationActivity extends MyActivity implements PlatformActionListener, Handler.Callback, RadioGroup.OnCheckedChangeListener {
	/**
	 * Values of Message.what read by handleMessage; MSG_ACTION_CCALLBACK messages also carry the
	 * outcome in arg1 as 1 for complete, 2 for error and 3 for cancel.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	/**
	 * The one text every channel sends: Wechat title and text, weibo text and the SMS body.
	 */
	private String sendMessage="我刚用过开心代驾的服务，安全、便捷、舒心，感觉真的很棒，你也来试试吧.APP下载地址：http://www.driver-app.example";
	private List<ObjInfo> list;
	private ListView listView;
	private ListAdaper mAdapter;
	private TextView headerTitle;
	private RadioGroup rgGroup;
	/**
	 * erweimaButton is the resting choice that go_erweima restores after every share attempt.
	 */
	private RadioButton message,weixin,sina,erweimaButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_invitation);
		init();
	}
	
	/**
	 * erweimaButton is checked before the listener is registered, so the starting selection
	 * triggers no callback and no share.
	 */
	void init(){
		headerTitle=(TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("分享好友");
		rgGroup=(RadioGroup) findViewById(R.id.rg);
		message=(RadioButton) findViewById(R.id.share_message);
		message.setText("短信分享");
		weixin=(RadioButton) findViewById(R.id.share_weixin);
		weixin.setText("微信分享");
		sina=(RadioButton) findViewById(R.id.share_sina);
		sina.setText("新浪微博");
		erweimaButton=(RadioButton) findViewById(R.id.share_erweima);
		erweimaButton.setText("扫一下");
		erweimaButton.setChecked(true);
		rgGroup.setOnCheckedChangeListener(this);
	}
	

	/** 微信好友分享参数设置 */
	private Platform.ShareParams getWechatShareParams() {
		// Both Wechat builders fill title, text and shareType the same way; only the ShareParams
		// subclass differs, and the platform passed to share decides the target.
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = sendMessage;
		sp.text = sendMessage;
		sp.shareType = 1;
		return sp;
	}
	
	/** 微信朋友圈分享参数设置 */
	private Platform.ShareParams getWechatMomentsShareParams() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = sendMessage;
		sp.text = sendMessage;
		sp.shareType = 1;
		return sp;
	}
	
	// 在状态通知栏显示通知
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id, Integer.MAX_VALUE / 13 + 1 = 165191049 + 1 = 165191050, so cancelling
			// and then notifying with the same id leaves at most one of these notifications at a
			// time.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.u_logo, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, "开心代驾", text, pi);
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// A positive cancelTime schedules MSG_CANCEL_NOTIFY carrying the manager and id, and
			// handleMessage cancels with them; every caller passes 2000, so each notice lasts
			// about two seconds, while zero or less leaves it until dismissed.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			// Any failure while building or posting the notification is only printed, and no
			// notice appears.
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages posted through UIHandler with this activity as callback arrive here, from both
		// the share callbacks and showNotification's delayed cancel.
		switch (msg.what) {
			case MSG_TOAST:{
				String text = String.valueOf(msg.obj);
				show(text);
			}break;
			case MSG_ACTION_CCALLBACK:{						
				switch (msg.arg1) {
					case 1: {// 成功											
						showNotification(2000, getString(R.string.share_completed));
					}break;
					case 2: {// 失败
						// For errors obj is the Throwable set by onError; matching is by simple
						// class name string, so any other exception type, including a subclass
						// with a different name, falls to share_failed.
						String expName = msg.obj.getClass().getSimpleName();
						if ("WechatClientNotExistException".equals(expName) 
								|| "WechatTimelineNotSupportedException".equals(expName)) {
							showNotification(2000, getString(R.string.wechat_client_inavailable));
						} else if ("GooglePlusClientNotExistException".equals(expName)) {
							showNotification(2000, getString(R.string.google_plus_client_inavailable));
						} else if ("QQClientNotExistException".equals(expName)) {
							showNotification(2000, getString(R.string.qq_client_inavailable));
						} else {
							showNotification(2000, getString(R.string.share_failed));
						}
					}break;
					case 3: {// 取消
						showNotification(2000, getString(R.string.share_canceled));
					}break;
				}
			}break;
			case MSG_CANCEL_NOTIFY: {
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}break;
		}
		return false;
	}


	@Override
	public void onCancel( cn.sharesdk.framework.Platform platform, int action) {
		 // Each ShareSDK callback packs the outcome into arg1, the action into arg2 and the
		 // platform or throwable into obj. go_erweima(sina) only moves the check if sina is still
		 // checked; Wechat shares have already reset it in share_weixin.
		 Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		go_erweima(sina);
	}

	@Override
	public void onComplete(cn.sharesdk.framework.Platform platform, int action,HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		go_erweima(sina);
	}

	@Override
	public void onError(cn.sharesdk.framework.Platform platform,int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// obj holds the throwable rather than the platform because handleMessage reads its class
		// name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		go_erweima(sina);
	}

    /** 腾讯微博分享 */
	private void share_erweima() {
		// Reached only from ListAdaper row 3 and posts through TencentWeibo; unlike the other
		// share methods it never calls go_erweima.
		if(!isNetworkAvailable(this)){
			show("请连接网络！");
		}else{
			TencentWeibo.ShareParams sp1 = new TencentWeibo.ShareParams();
			sp1.text = sendMessage;
			Platform tenxun = ShareSDK.getPlatform(this, TencentWeibo.NAME);
			tenxun.setPlatformActionListener(this); // 设置分享事件回调	
			tenxun.share(sp1);		
		}
	}

	/** 新浪微博分享 */
	private void share_sina() {
		if(!isNetworkAvailable(this)){
			show("请连接网络！");
			// Without a network the check is still reset, so choosing sina again fires a new
			// change.
			go_erweima(sina);
		}else{
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = sendMessage;
			Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			weibo.setPlatformActionListener(this); // 设置分享事件回调
			weibo.share(sp);
		}
	}
	
	/** 微信分享 */
	private void share_weixin() {
		if(!isNetworkAvailable(this)){
			show("请连接网络！");
			go_erweima(weixin);
		}else{
			// Each dialog item starts its share and resets the check right away, while the result
			// arrives later through the callbacks. The close button also resets it, but a
			// back-press dismissal runs neither listener, so weixin stays checked until another
			// choice is picked.
			new AlertDialog.Builder(this)
				.setTitle("微信分享")
				.setItems(new String[] { "分享给好友", "分享到朋友圈"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){
							Platform plat = ShareSDK.getPlatform(InvitationActivity.this, Wechat.NAME);
							plat.setPlatformActionListener(InvitationActivity.this); // 设置分享事件回调
							// 执行分享
							Platform.ShareParams sp=getWechatShareParams();
							plat.share(sp);
							go_erweima(weixin);
						}else if(which==1){
							Platform plat = ShareSDK.getPlatform(InvitationActivity.this, WechatMoments.NAME);
							plat.setPlatformActionListener(InvitationActivity.this); // 设置分享事件回调
							// 执行分享
							Platform.ShareParams sp=getWechatMomentsShareParams();
							plat.share(sp); 
							go_erweima(weixin);
						}
					}
				}).setNegativeButton("关闭",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						go_erweima(weixin);
					}
				}).show();
		}
	}
	
	/** 短信邀请 */
	private void share_message() {
		// "smsto:" with no number leaves the recipient to the user, and the sms_body extra
		// pre-fills the text.
		Uri smsToUri = Uri.parse("smsto:");    

		//创建短信的发送之意图发送短信是系统的行为，Intent.ACTION_SENDTO系统行为，    
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);    

		//短信内容在intent的内容extra存放    
		intent.putExtra("sms_body", sendMessage);    

		//开启系统行为的意图    
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			show("没有可以发送短信的应用");
		}
		
		// The check is reset whether the composer opened or no app could handle ACTION_SENDTO.
		go_erweima(message);
	}

	/** 好友邀请listView适配器 */
	public class ListAdaper extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ObjInfo> list;

		/**
		 * Rows map position 0 to 3 onto share_message, share_weixin, share_sina and share_erweima,
		 * and any later position does nothing when clicked. The icon comes from getNum1 as a
		 * drawable resource id and the label from getStr1.
		 */
		public ListAdaper(List<ObjInfo> list, Context context) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// New rows cache their views in a ViewHolder tag so recycled rows skip findViewById;
			// the click listener is set on every call because a recycled row may show a different
			// position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.u_invitation_listview_item, null);
				holder.itemIcon = (ImageView) convertView.findViewById(R.id.invatation_item_icon);
				holder.itemName = (TextView) convertView.findViewById(R.id.invatation_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemIcon.setImageResource(list.get(position).getNum1());
			holder.itemName.setText(list.get(position).getStr1());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
						case 0:	share_message();break;
						case 1:	share_weixin();break;
						case 2:	share_sina();break;
						case 3:	share_erweima();break;
					}
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public ImageView itemIcon;
			public TextView itemName;
		}
	}
	
	//判断是否切换到二维码
	private void go_erweima(RadioButton rb){
		// Acting only when rb is still checked keeps a late callback from overriding a choice the
		// user has since made. Checking erweimaButton fires onCheckedChanged, whose erweima case
		// only logs.
		if(rb.isChecked()){
			erweimaButton.setChecked(true);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The listener fires only on a change of selection, which is why every share path returns
		// the check to erweimaButton. The share_erweima case logs without calling share_erweima().
		switch (checkedId) {
			case R.id.share_erweima:Log.v("share_erweima", "");break;
			case R.id.share_sina:
				Log.v("share_erweima", "");
				share_sina();
				break;
			case R.id.share_weixin:
				Log.v("share_erweima", "");
				share_weixin();
				break;
			case R.id.share_message:
				Log.v("share_erweima", "");
				share_message();
				break;
			default:break;
		}
	}
 
}
