/*
 * Hosts a WebView client for a remote attendance site: it picks a start page from launch intent
 * extras and exposes a JavaScript bridge, "zhktAndroidApp", through which the page opens camera,
 * QR-code and file activities, runs Bluetooth discovery, records audio, downloads files and
 * manages login state. Bridge methods are called on a WebView background thread, so most of them
 * post their UI work through mHandler or mWebView.post. The Bluetooth check-in flows share
 * bluetoothMac, bluetoothTeaid, xqaaid, findkaoqinbao and progressDialog with three
 * BroadcastReceiver subclasses, and each receiver unregisters itself after a match or when
 * discovery ends. Server requests run in AsyncTask subclasses: checkBaoStuTask posts a check-in,
 * getRongToken fetches TOKEN and then connects RongIMClient, and SynSendTask reports a teacher's
 * page. When a page fails to load, the WebView shows a bundled asset page and a retry dialog that
 * reloads zhktUrl.
 */
package com.norrotra.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.norrotra.R;
import com.norrotra.Zxing.CaptureActivity;
import com.norrotra.chatuidemo.DemoModel;
import com.norrotra.filechoose.FileMainActivity;
import com.norrotra.rong.imlib.DemoContext;
import com.norrotra.rong.imlib.message.AgreedFriendRequestMessage;
import com.norrotra.voice.util.RecordUtil;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.ProfileNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class MainActivity extends Activity {
	   /**
	    * These alias the adapter's discovery broadcast actions, and every Bluetooth flow below
	    * registers its receiver for both of them.
	    */
	   public static final String ACTION_DISCOVERY_FINISHED = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
	   public static final String ACTION_DISCOVERY_STARTED = BluetoothAdapter.ACTION_DISCOVERY_STARTED;
	   /**
	    * Set only by getRongToken.onPostExecute from RongIMClient.connect; sendMessage refuses to
	    * send while it is still null.
	    */
	   private static RongIMClient mRongIMClient=null;
	   /**
	    * Created and initialised in onCreate; its receive listener is registered only after a
	    * RongIMClient connection succeeds.
	    */
	   private static DemoContext dc=null;
	   /**
	    * Written on the background thread by getRongToken.doInBackground from the JSON field "tk",
	    * then read on the UI thread in onPostExecute to connect.
	    */
	   public static  String TOKEN="";
	   /**
	    * Shared by all three Bluetooth receivers. It is reset to false just before each discovery
	    * starts and set true on the first match, so later ACTION_FOUND and
	    * ACTION_DISCOVERY_FINISHED events in that run are ignored.
	    */
	   private static boolean findkaoqinbao=false;
	     Button mRecord;
	     /**
	      * Filled from the user id passed to RongIMClient's connect success callback.
	      */
	     private String mUserId;
	     /**
	      * onrecord sets this path and a new RecordUtil, and offrecord stops that same recorder,
	      * so offrecord relies on an earlier onrecord.
	      */
	     private String mRecordPath;
	     private RecordUtil mRecordUtil;
	     
 @SuppressLint("SdCardPath")
 private static final String PATH = "/sdcard/norrotra/Record/";
 /**
  * Built during construction on the main thread, so runnables posted from bridge threads run on
  * the UI thread.
  */
 private Handler mHandler = new Handler();
 WebView mWebView;
 /**
  * Each show call replaces this reference. A later dismiss affects only the dialog that was shown
  * most recently.
  */
 private ProgressDialog progressDialog=null;
 private BluetoothReceiver bluetoothReceiver=null;
 private BluetoothReceiver2class bluetoothReceiver2class=null;
 private BluetoothReceiverIdentify bluetoothReceiverIdentify=null;
 /**
  * Holds a MAC address for the two check-in flows. identify() stores a device name here instead,
  * and its receiver compares it with device names.
  */
 private String bluetoothMac=null;
 /**
  * Comes from the page in the check-in flows. BluetoothReceiverIdentify overwrites it with the
  * address of every device it finds.
  */
 private String bluetoothTeaid=null;
 /**
  * The start URL chosen in onCreate. Retry dialogs reload it, and checkBaoStuTask replaces it
  * after a successful check-in.
  */
 private String zhktUrl;
 /**
  * The fixed private-conversation target that sendMessage uses.
  */
 private String mUserIdTest="1";
 public int xds=1;
 /**
  * Stores the qaaid from acitiveBluetooth or the clid from acitiveBluetooth2class, which the
  * matching receiver later puts into its request or page URL.
  */
 public int xqaaid=0;

 /**
  * Sets up the WebView and picks the start URL. Only the first of these extras that is non-null
  * counts: zhktfaceauth, scanone, scanloc, scanlocNg, the facecheck pair, stu; if none is set, the
  * default home page is used.
  */
 @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public void onCreate(Bundle savedInstanceState) {

  super.onCreate(savedInstanceState);
  setContentView(R.layout.main);
  // Must run before the CookieSyncManager.getInstance().sync() calls here and in pageLoad.
  CookieSyncManager.createInstance(this);
  // Dismissed when a page finishes loading (HelloWebViewClient.onPageFinished) or by showSource
  // when the page looks offline.
  progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
  mWebView = findViewById(R.id.webView1); 
  mWebView.getSettings().setJavaScriptEnabled(true);
  
 
  String id=Installation.id(mWebView.getContext());
  // Dots become dashes in the model and release strings, so a release of "4.4.2" is sent as
  // "4-4-2".
  String ver_mode=Build.MODEL.replace(".", "-");
  String ver_system=Build.VERSION.RELEASE.replace(".", "-");
  Intent intent = getIntent();
  // The device fields are joined with commas, and Zhkt.ver_placeid is appended directly after them
  // with no separator. For example, id "abc", model "SM-G9" and release "9" give
  // "m=2&v=<version>&n=abc,SM-G9,9" followed by ver_placeid.
  String pix="m=2&v="+Zhkt.zhkt_version+"&n="+id+","+ver_mode+","+ver_system+Zhkt.ver_placeid;
  // Only this branch and the default branches add pix to the URL. Here the cookies stored for the
  // base URL are also copied onto the new URL, so the session carries over to it.
  if(intent.getStringExtra("zhktfaceauth")!=null){
	  String qid = intent.getStringExtra("zhktfaceauth");
	  zhktUrl = Zhkt.zhkt_url+"/clqaa/adm?clid="+qid+"&pagesign=test&"+pix;
      CookieManager cookieManager = CookieManager.getInstance();
        String CookieStr = cookieManager.getCookie(Zhkt.zhkt_url);
        cookieManager.setCookie(zhktUrl, CookieStr);
        CookieSyncManager. getInstance(). sync();
  }else if(intent.getStringExtra("scanone")!=null){
	   String qid = intent.getStringExtra("scanone");
	      zhktUrl =Zhkt.zhkt_url+"/clqaa/usr_sel?qaid="+qid;
  }else if(intent.getStringExtra("scanloc")!=null){
	   String qid = intent.getStringExtra("scanloc");
	      zhktUrl =Zhkt.zhkt_url+"/check/baostu?qaid="+qid;
  }else if(intent.getStringExtra("scanlocNg")!=null){
	   String qid = intent.getStringExtra("scanlocNg");
	      zhktUrl =Zhkt.zhkt_url+"/check/baostu2class?clid="+qid;
  }else if(intent.getStringExtra("facecheckqaid")!=null&&intent.getStringExtra("facecheckclid")!=null){
	   String qid = intent.getStringExtra("facecheckqaid");
	   String cid = intent.getStringExtra("facecheckclid");
	   if(qid.equals("0")){
		   zhktUrl =Zhkt.zhkt_url+"/stu?clid="+cid;
		   Toast.makeText(MainActivity.this, "签到成功...", Toast.LENGTH_LONG).show();
	   }else if(cid.equals("0")){
		   zhktUrl =Zhkt.zhkt_url+"/clqaa/usr_sel?qaid="+qid;
	   }else{
	      zhktUrl =Zhkt.zhkt_url+"/check/facestu?qaid="+qid;
	   }
  }else if(intent.getStringExtra("stu")!=null){
	   String stu = intent.getStringExtra("stu");
	   if(isZhktUrl(stu)){
		   zhktUrl=stu;
	   }else{
		   openInBrowser(stu);
		   zhktUrl=Zhkt.zhkt_url+"?"+pix;
	   }
  }else{
   zhktUrl=Zhkt.zhkt_url+"?"+pix;
  }
  	// The geolocation database goes into an app-private directory obtained from getDir.
  	mWebView.getSettings().setDatabaseEnabled(true);
    String dir  = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE) .getPath();
    //启用地理定位
    mWebView.getSettings().setGeolocationEnabled(true);
    //设置定位的数据库路径
    mWebView.getSettings().setGeolocationDatabasePath(dir);

    mWebView.getSettings().setBuiltInZoomControls(true); //设置启用内置的缩放控件     
    mWebView.getSettings().setJavaScriptEnabled(true);//启用js    
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //JS自动打开窗口   
    mWebView.getSettings().setAllowFileAccess(true); //设置可以访问文件  
    mWebView.getSettings().setDomStorageEnabled(true);  
    
    // The injected script in onPageFinished calls showSource through this same bridge name.
    mWebView.addJavascriptInterface(new InJavaScriptFaceModel(), "zhktAndroidApp");  //启用Js接口
    Toast.makeText(MainActivity.this, "当前版本:"+Zhkt.zhkt_version, Toast.LENGTH_LONG).show();
  
  mWebView.loadUrl(zhktUrl);
  mWebView.setWebViewClient(new HelloWebViewClient());
  mWebView.setWebChromeClient(new HelloWebChromeClient());
  
  	// RongIMClient.init must run before getRongToken connects, and dc.init must run before
  	// registerReceiveMessageListener is called on connect success.
  	RongIMClient.init(this);
    dc = new DemoContext();
    dc.init(this);
 }


 /**
  * When the WebView has history, Back reloads the current page and shows the progress dialog
  * instead of going back. With no history, Back falls through to the default handling.
  */
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
   progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
   mWebView.reload();
   return true;
  }
  return super.onKeyDown(keyCode, event);
 }
 
 /**
  * Accepts bundled asset URLs, and URLs whose scheme and host match Zhkt.zhkt_url ignoring case
  * and whose port is equal. The path is ignored. Both ports must be unspecified (-1) or the same
  * number, so an explicit ":80" does not match a base URL that omits its port. A base URL with no
  * scheme or host rejects everything.
  */
 private static boolean isZhktUrl(String url) {
    if (url == null) return false;
    if (url.startsWith("file:///android_asset/")) return true;
    Uri base = Uri.parse(Zhkt.zhkt_url);
    Uri target = Uri.parse(url);
    return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
            && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
            && base.getPort() == target.getPort();
 }

 /**
  * If no activity can handle the URL, the exception is logged and swallowed, so the caller never
  * sees it.
  */
 private void openInBrowser(String url) {
    try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
        e.printStackTrace();
    }
 }

 /**
  * ASCII and other Unicode letters and digits, plus '.', pass through unchanged. Any other char
  * below 256 becomes '%' and two lowercase hex digits; chars from 256 up become "%u" and unpadded
  * hex. For example, "a b.txt" becomes "a%20b.txt", a newline (10) becomes "%0a", and U+4E2D
  * becomes "%u4e2d". A null src throws.
  */
 public static String escape(String src) {
    int i;
    char j;
    StringBuffer tmp = new StringBuffer();
    // Six times the input length covers the worst case, because "%u" plus four hex digits is six
    // chars per input char.
    tmp.ensureCapacity(src.length() * 6);
    for (i = 0; i < src.length(); i++) {
        j = src.charAt(i);
        if (j == '.'){
            tmp.append(j);   
        }else if (Character.isDigit(j) || Character.isLowerCase(j)
                || Character.isUpperCase(j))
            tmp.append(j);
        else if (j < 256) {
            tmp.append("%");
            if (j < 16)
                tmp.append("0");
            tmp.append(Integer.toString(j, 16));
        } else {
            tmp.append("%u");
            tmp.append(Integer.toString(j, 16));
        }
    }
    return tmp.toString();
 }
 
 /**
  * The request code that onActivityResult uses to tell the upload chooser's result apart from
  * others.
  */
 private final static int FILECHOOSER_RESULTCODE=1;
 /**
  * The page's pending upload callback. openFileChooser stores it, and onActivityResult answers it.
  */
 private ValueCallback<Uri> mUploadMessage;
 /**
  * Sends in-app links back into this WebView, sends other links out, and replaces pages that fail
  * or look offline with the bundled fallback.
  */
 private class HelloWebViewClient extends WebViewClient {
 
  @Override
  public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {  
     super.onPageStarted(view, url, favicon);
  }
    /**
     * Always returns true, so the WebView never navigates on its own. In-app URLs are loaded
     * explicitly, and all others go to an external viewer.
     */
    @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	  	if (isZhktUrl(url)) {
	  		view.loadUrl(url); 
	  	} else {
	  		openInBrowser(url);
	  	}
	    return true;
  }
    /**
     * Replaces the failed page with the bundled asset page. Its URL does not start with
     * Zhkt.zhkt_url, so onPageFinished then shows the retry dialog.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	super.onReceivedError(view, errorCode, description, failingUrl); 
    	mWebView.loadUrl("file:///android_asset/index.html"); 

    }
    /**
     * Dismisses the loading dialog and checks the page twice: the injected script hands the page
     * markup to showSource, and the URL check below catches pages outside the server.
     */
    @Override
    public void onPageFinished(WebView view, String url){
        super.onPageFinished(view, url);
        progressDialog.dismiss();
        // Wraps the html element's innerHTML in "<head>" and passes it to the bridge, where
        // showSource looks for its marker text.
        view.loadUrl("javascript:window.zhktAndroidApp.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');"); 
        // The URL must begin with Zhkt.zhkt_url itself. A page at zhkt_url plus "/stu?clid=3"
        // gives index 0 and no dialog, while the asset fallback gives a non-zero index and shows
        // the retry dialog.
        if(url.indexOf(Zhkt.zhkt_url)!=0){
		  new AlertDialog.Builder(MainActivity.this)
		   .setMessage("无法连接网络")
		   .setPositiveButton("重试",
		     new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialoginterface,
		        int i) {
		    	    mWebView.loadUrl(zhktUrl);
		      }
		     }).show();
	  }
   }
}
  
  /**
   * Grants location access and routes the page's file-input requests to a system chooser.
   */
  private class HelloWebChromeClient extends WebChromeClient {
	  /**
	   * Every requesting origin is granted location access without a prompt, and the grant is not
	   * retained (third argument false).
	   */
	  public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
	    callback.invoke(origin, true, false); //注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住  
	    super.onGeolocationPermissionsShowPrompt(origin, callback);
	  }
      //上传文件
      public void openFileChooser(ValueCallback<Uri> uploadMsg) { 
           // Each chooser overload replaces any earlier pending callback. This one and the
           // three-argument one limit the picker to images, and their extra arguments are not
           // read.
           mUploadMessage = uploadMsg; 
           Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
           i.addCategory(Intent.CATEGORY_OPENABLE); 
           i.setType("image/*"); 
           startActivityForResult( Intent.createChooser( i, "File Chooser" ),FILECHOOSER_RESULTCODE );
      } 
      /**
       * This overload accepts any content type, whatever acceptType the page asks for.
       */
      public void openFileChooser( ValueCallback uploadMsg, String acceptType ) { 
              mUploadMessage = uploadMsg; 
              Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
              i.addCategory(Intent.CATEGORY_OPENABLE); 
              i.setType("*/*"); 
              startActivityForResult( Intent.createChooser( i, "File Browser" ),FILECHOOSER_RESULTCODE );
      } 
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){ 
              mUploadMessage = uploadMsg;  
              Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
              i.addCategory(Intent.CATEGORY_OPENABLE); 
              i.setType("image/*"); 
              startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

      }
  }
  
  /**
   * Only the upload chooser's result is handled. Cancelling, or a result with no data, sends null
   * so the page's upload does not stay pending. Otherwise the page gets a file Uri when a
   * filesystem path can be found, or else the original content Uri.
   */
  @Override 
  protected void onActivityResult(int requestCode, int resultCode, Intent intent){ 
      if(requestCode==FILECHOOSER_RESULTCODE){ if (null == mUploadMessage) return;
      Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData();
      if (result == null) {
          // 取消选择时通知网页，避免上传回调一直挂起
          mUploadMessage.onReceiveValue(null);
          mUploadMessage = null;
          return;
      }
      
   ContentResolver resolver = getContentResolver();  
    try {  
        // If decoding the selection as an image throws IOException, the catch sends null to the
        // page and clears the callback.
        Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, result);   
	    String[] proj = { MediaStore.Images.Media.DATA };      
        // managedQuery ties the cursor's lifecycle to this activity. If the provider has no DATA
        // column, getColumnIndex returns -1.
        Cursor actualimagecursor = this.managedQuery(result,proj,null,null,null);
        int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);      
        actualimagecursor.moveToFirst();    
        // When no path is found (column missing, or no value), the content Uri from the chooser is
        // passed to the page unchanged.
        String img_path = actual_image_column_index == -1 ? null : actualimagecursor.getString(actual_image_column_index);
        // 文档或云端提供者没有文件路径时，直接把content URI交给网页
        Uri uri = img_path == null ? result : Uri.fromFile(new File(img_path));
	    mUploadMessage.onReceiveValue(uri);
    } catch (IOException e) {  
        mUploadMessage.onReceiveValue(null);
        mUploadMessage = null;
    }
    }  
  }  

 /**
  * Sends msg as a private message to mUserIdTest once a connection exists; otherwise it only shows
  * a toast. The guard checks the static client, but the send goes through
  * RongIMClient.getInstance(). All three callbacks only log.
  */
 private void sendMessage(final MessageContent msg) {
	 if (mRongIMClient != null) {
		 RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mUserIdTest, msg, null, null,
				 new IRongCallback.ISendMessageCallback() {
			 @Override
			 public void onAttached(Message message) {
				 Log.d("sendMessage", "onAttached");
			 }

			 @Override
			 public void onError(Message message, RongIMClient.ErrorCode errorCode) {
				 Log.d("sendMessage", "----发发发发发--发送消息失败----ErrorCode----" + errorCode.getValue());
			 }

			 @Override
			 public void onSuccess(Message message) {
				 // The instanceof chain logs only the first matching type, so the order of these
				 // checks decides which log line appears.
				 if (msg instanceof TextMessage) {
					 TextMessage textMessage = (TextMessage) msg;
					 Log.d("sendMessage", "TextMessage---发发发发发--发送了一条【文字消息】-----" + textMessage.getContent());
				 } else if (msg instanceof ImageMessage) {
					 ImageMessage imageMessage = (ImageMessage) msg;
					 Log.d("sendMessage", "ImageMessage--发发发发发--发送了一条【图片消息】--uri---" + imageMessage.getThumUri());
				 } else if (msg instanceof VoiceMessage) {
					 VoiceMessage voiceMessage = (VoiceMessage) msg;
					 Log.e("sendMessage", "VoiceMessage--发发发发发--发送了一条【语音消息】---getExtra--" + voiceMessage.getExtra());
					 Log.d("sendMessage", "VoiceMessage--发发发发发--发送了一条【语音消息】--长度---" + voiceMessage.getDuration());
				 } else if (msg instanceof LocationMessage) {
					 LocationMessage location = (LocationMessage) msg;
					 Log.d("sendMessage", "VoiceMessage--发发发发发--发送了一条【语音消息】---uri--" + location.getPoi());
				 } else if (msg instanceof AgreedFriendRequestMessage) {
					 AgreedFriendRequestMessage groupInvitationNotification = (AgreedFriendRequestMessage) msg;
					 Log.d("sendMessage", "VoiceMessage--发发发发发--发送了一条【群组邀请消息】---message--" + groupInvitationNotification.getMessage());
				 } else if (msg instanceof ContactNotificationMessage) {
					 ContactNotificationMessage mContactNotificationMessage = (ContactNotificationMessage) msg;
					 Log.d("sendMessage", "ContactNotificationMessage--发发发发发--发送了一条【联系人（好友）操作通知消息】---message--" + mContactNotificationMessage.getMessage());
				 } else if (msg instanceof ProfileNotificationMessage) {
					 ProfileNotificationMessage mProfileNotificationMessage = (ProfileNotificationMessage) msg;
					 Log.d("sendMessage", "ProfileNotificationMessage--发发发发发--发送了一条【资料变更通知消息】---message--" + mProfileNotificationMessage.getData());
				 } else if (msg instanceof CommandNotificationMessage) {
					 CommandNotificationMessage mCommandNotificationMessage = (CommandNotificationMessage) msg;
					 Log.d("sendMessage", "CommandNotificationMessage--发发发发发--发送了一条【命令通知消息】---message--" + mCommandNotificationMessage.getData());
				 } else if (msg instanceof InformationNotificationMessage) {
					 InformationNotificationMessage mInformationNotificationMessage = (InformationNotificationMessage) msg;
					 Log.d("sendMessage", "InformationNotificationMessage--发发发发发--发送了一条【小灰条消息】---message--" + mInformationNotificationMessage.getMessage());
				 }
			 }
		 });
	 } else {
		 Toast.makeText(MainActivity.this, "请先连接。。。", Toast.LENGTH_LONG).show();
	 }
 }


final class InJavaScriptFaceModel {  
	
	/**
	 * Opens CaptureActivity without extras after showing a toast.
	 */
	@JavascriptInterface //开启二维码
	public void acitiveQrcodeDetective(final int i){
		Toast.makeText(MainActivity.this, "启动二维码扫描...", Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
	         MainActivity.this.startActivity(intent);
	        }
	      });
	}
	 
	/**
	 * Same as acitiveQrcodeDetective, but passes i as a decimal string in the "stu" extra.
	 */
	@JavascriptInterface //开启二维码
	public void acitiveQrcodeDetectiveStu(final int i){
		Toast.makeText(MainActivity.this, "启动二维码扫描...", Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
	         intent.putExtra("stu",String.valueOf(i));
	         MainActivity.this.startActivity(intent);
	        }
	     });
     }
	
	/**
	 * Opens FileMainActivity. This is separate from the WebView upload chooser, whose result goes
	 * through onActivityResult.
	 */
	@JavascriptInterface //开启文件选择
	public void acitiveFileChooser(int i){
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, FileMainActivity.class);
	         MainActivity.this.startActivity(intent);
	        }
	     });
     }
	
 /**
  * Starts CameraActivity with i in "zhktAndroidAppclid". The camera bridge methods below differ
  * only in which extra keys they set.
  */
 @JavascriptInterface //开启相机
 public void acitiveFaceDetective(final int i) {	
	  Toast.makeText(MainActivity.this, "启动相机...", Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CameraActivity.class);
	         intent.putExtra("zhktAndroidAppclid", String.valueOf(i));
	         MainActivity.this.startActivity(intent);
	        }

	      });
} 
 
 /**
  * Puts i in "zhktAndroidQaid" and j in "zhktAndroidAppclid".
  */
 @JavascriptInterface //开启相机
 public void acitiveFace2Scanner(final int i,final int j) {	
	  Toast.makeText(MainActivity.this, "启动相机..."+i+" "+j, Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CameraActivity.class);
	         intent.putExtra("zhktAndroidQaid", String.valueOf(i));
	         intent.putExtra("zhktAndroidAppclid", String.valueOf(j));
	         MainActivity.this.startActivity(intent);
	        }
	      });
} 

 /**
  * Puts i in "zhktAndroidQaidLoc" and j in "zhktAndroidAppclid".
  */
 @JavascriptInterface //开启相机 定位
 public void acitiveFaceLoc(final int i,final int j) {	
	  Toast.makeText(MainActivity.this, "启动相机..."+i+" "+j, Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CameraActivity.class);
	         intent.putExtra("zhktAndroidQaidLoc", String.valueOf(i));
	         intent.putExtra("zhktAndroidAppclid", String.valueOf(j));
	         MainActivity.this.startActivity(intent);
	        }
	      });
} 

 /**
  * Puts i in "zhktAndroidQaidLocNg" and j in "zhktAndroidAppclid".
  */
 @JavascriptInterface //开启相机 定位x
 public void acitiveFaceLocNg(final int i,final int j) {	
	  Toast.makeText(MainActivity.this, "启动x相机..."+i+" "+j, Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CameraActivity.class);
	         intent.putExtra("zhktAndroidQaidLocNg", String.valueOf(i));
	         intent.putExtra("zhktAndroidAppclid", String.valueOf(j));
	         MainActivity.this.startActivity(intent);
	        }
	      });
}   
 
 /**
  * Puts i in "faceCheckQaid" and j in "faceCheckClassid".
  */
 @JavascriptInterface //开启相机 拍照   
 public void acitiveFaceCheck(final int i, final int j) {	
	  Toast.makeText(MainActivity.this, "启动相机...", Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CameraActivity.class);
	         intent.putExtra("faceCheckQaid", String.valueOf(i));
	         intent.putExtra("faceCheckClassid", String.valueOf(j));
	         MainActivity.this.startActivity(intent);
	        }
	      });
} 
  
 /**
  * Same keys as acitiveFaceCheck, plus n in "faceCheckStunum".
  */
 @JavascriptInterface //开启相机 带名次拍照   
 public void acitiveFaceCheckDai(final int i, final int j, final String n) {	
	  Toast.makeText(MainActivity.this, "启动相机...", Toast.LENGTH_LONG).show();
	    mHandler.post(new Runnable() {
	        public void run() {
	         Intent intent = new Intent(MainActivity.this, CameraActivity.class);
	         intent.putExtra("faceCheckQaid", String.valueOf(i));
	         intent.putExtra("faceCheckClassid", String.valueOf(j));
	         // String.valueOf turns a null n into the text "null".
	         intent.putExtra("faceCheckStunum", String.valueOf(n));
	         MainActivity.this.startActivity(intent);
	        }
	      });
} 
  
 /**
  * Opens the SMS composer addressed to i, with the greeting prefixed to n as the body. It is
  * called directly on the bridge thread, not posted.
  */
 @JavascriptInterface //开启短信    
 public void sms(final String i, final String n) {	
	    Uri smsToUri = Uri.parse("smsto:"+i); 
	    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
	    intent.putExtra("sms_body", "你好"+n); 
	    MainActivity.this.startActivity(intent); 
} 

 /**
  * ACTION_CALL dials straight away; without the CALL_PHONE permission startActivity throws
  * SecurityException.
  */
 @JavascriptInterface //拨打电话    
 public void tel(final String i) {	
	   Intent intent = new Intent(Intent.ACTION_CALL);
	   intent.setData(Uri.parse("tel:"+i));
	   MainActivity.this.startActivity(intent);
} 

 /**
  * Unlike openInBrowser, this does not catch ActivityNotFoundException, so a failure reaches the
  * bridge call.
  */
 @JavascriptInterface //打开浏览器    
 public void browser(final String url) {	
	 Intent intent = new Intent();
	 intent.setAction(Intent.ACTION_VIEW);
	 intent.setData(Uri.parse(url));
	 MainActivity.this.startActivity(intent);
} 

 /**
  * Searches for a device whose name equals name. One receiver instance is registered under three
  * filters, and a single unregisterReceiver removes all three. If the adapter is off, the receiver
  * is removed and an enable request is shown instead, so the page has to call again once Bluetooth
  * is on.
  */
 @JavascriptInterface //蓝牙搜索指定名称的设备    
 public void identify(final String name) {	
  	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter(); 
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		bluetoothMac=name;
		bluetoothReceiverIdentify = new BluetoothReceiverIdentify();
		registerReceiver(bluetoothReceiverIdentify, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter(ACTION_DISCOVERY_STARTED);
		registerReceiver(bluetoothReceiverIdentify, intentFilter2);
		IntentFilter intentFilter3 = new IntentFilter(ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetoothReceiverIdentify, intentFilter3);
		if(adapter != null) {
			if(!adapter.isEnabled()) {
				unregisterReceiver(bluetoothReceiverIdentify);
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 100);
				startActivity(intent);
			}
			else
			 {
			  // Cleared just before discovery so this run can match again even after an earlier
			  // run set the flag.
			  findkaoqinbao=false;
			  adapter.startDiscovery();
			  // The matching receiver dismisses this dialog on a match or when discovery finishes.
			  progressDialog = ProgressDialog.show(MainActivity.this, "中成考勤宝", "搜索中...", true);
			 }
		}
		else {
			System.out.println("没有蓝牙设备");
			Toast.makeText(MainActivity.this, "没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
} 
  
 /**
  * Each call makes a new file and a new RecordUtil, replacing the previous one. A start failure is
  * only logged.
  */
 @JavascriptInterface //开始录音
 public void onrecord() {	
	 mRecordPath = PATH + UUID.randomUUID().toString() + ".amr";
			mRecordUtil = new RecordUtil(mRecordPath);
			try {
				mRecordUtil.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
} 

 /**
  * Stops the recorder from the most recent onrecord. A stop failure is only logged.
  */
 @JavascriptInterface //结束录音
 public void offrecord() {	
	     try {
				mRecordUtil.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
} 


/**
 * Runs only while Zhkt.zhkt_huanxin_islogin is false. If a different user name is already stored,
 * a locked-device dialog appears and nothing is saved. If no name is stored, all five fields are
 * saved. In both non-locked cases a token fetch follows.
 */
@JavascriptInterface
public void saveUser(String str,String pasw,String usertype,String usernumber,String userphone) {
	if(Zhkt.zhkt_huanxin_islogin==false){
	DemoModel dm = new DemoModel(getApplicationContext());
	// The locked-user check compares the stored name with str exactly. On confirm, the dialog
	// clears all cookies, sets the app cookie and reloads zhktUrl.
	if(dm.getCurrentUsernName()!=null&&!(dm.getCurrentUsernName().equals(str))){
	  mHandler.post(new Runnable() {
	   public void run() {
		new AlertDialog.Builder(MainActivity.this)
				   .setMessage("本机已锁定用户")
				   .setPositiveButton("确定",
				     new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialoginterface,
				        int i) {
				    	  Toast.makeText(MainActivity.this, "登出", Toast.LENGTH_LONG).show();
					    	  CookieManager cookieManager = CookieManager.getInstance();
					    	  cookieManager.removeAllCookie();
			                  cookieManager.setCookie(Zhkt.zhkt_url, "zhkt_app=2;zhkt_appid=11");     
					    	  // The second setCacheMode call overrides the first, leaving
					    	  // LOAD_NO_CACHE in effect.
					    	  mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
					    	  mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
					    	  Zhkt.zhkt_huanxin_islogin=false;
					    	    progressDialog = ProgressDialog.show(MainActivity.this, "请稍等...", "获取数据中...", true);
					    	    mWebView.loadUrl(zhktUrl);
				      }
				     }).show();
	   }
	  });
		  return;
	}else{
		if(dm.getCurrentUsernName()==null){
			dm.setCurrentUserName(str);
			dm.setCurrentUsertype(usertype);
			dm.setCurrentUserpass(pasw);
			dm.setCurrentUsernumber(usernumber);
			dm.setCurrentUserphone(userphone);
			Toast.makeText(MainActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
		}
		// The token request uses the stored name and number, not the arguments, so the user saved
		// first on this device is the one connected.
		new getRongToken(dm.getCurrentUsernName(), dm.getCurrentUsernumber()).execute();
	}
	}
} 

/**
 * Downloads a file of the stored user from the server into the external "download" folder, on the
 * bridge thread. For example, "A B.pdf" is escaped to "A%20B.pdf", lowercased to "a%20b.pdf", and
 * '%' becomes "%25", giving "a%2520b.pdf". That name is used both in the URL and for the local
 * file.
 */
@JavascriptInterface
@SuppressLint("DefaultLocale")
public void download(String i) {
	Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_LONG).show();
	DemoModel dm = new DemoModel(getApplicationContext());
	String url = Zhkt.zhkt_url+"/resources/upload/userFiles/"+dm.getCurrentUserphone()+"/"+escape(i).toLowerCase().replaceAll("%", "%25");
	File downloadFile = null;
	 try {
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		boolean downError = false;
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		    String mSavePath = sdpath + "download";
	    URL myFileUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();  
		File file = new File(mSavePath);
        // mkdir creates only the last path element and relies on the external storage root
        // existing.
        if (!file.exists()){
            file.mkdir();
        }
		downloadFile = new File(mSavePath, escape(i).toLowerCase().replaceAll("%", "%25"));
        FileOutputStream fos = new FileOutputStream(downloadFile);
		byte[] buf = new byte[1024];
		// Copies in 1024-byte chunks until read returns 0 or -1.
		while (true) {   
			int numread = is.read(buf);   
		if (numread <= 0) {   
					downError = true;   
					break;   
			}
			fos.write(buf, 0, numread);	
		if (downError) {   
				downError=false; 
				break;   
			} 
 		}
		fos.close();
		is.close();
	 Toast.makeText(MainActivity.this, "下载成功,名称"+escape(i).toLowerCase().replaceAll("%", "%25"), Toast.LENGTH_LONG).show();
	}else{
	 Toast.makeText(MainActivity.this, R.string.sdcard_unmonted_hint, Toast.LENGTH_LONG).show();
	}
	} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException, so it must be caught first.
				// It is only logged, with no toast and no file cleanup.
				e.printStackTrace();
	} catch (IOException e) {
				e.printStackTrace();
				// Deletes any partly written file so a failed download leaves nothing behind.
				if (downloadFile != null) downloadFile.delete();
				Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_LONG).show();
	}
} 

@JavascriptInterface
public void acitiveChat() {
} 

/**
 * Starts a check-in search. The page's qaaid, MAC and teacher id are stored for BluetoothReceiver,
 * which accepts an address when enough of its octets match. Registration, the enable request and
 * the no-adapter path follow the same pattern as identify.
 */
@JavascriptInterface //蓝牙签到   
public void acitiveBluetooth(int qaaid,String mac,String teaid) {	
	  xqaaid=qaaid;
	  bluetoothMac=mac;
	  bluetoothTeaid=teaid;
  	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter(); 
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		bluetoothReceiver = new BluetoothReceiver();
		registerReceiver(bluetoothReceiver, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter(ACTION_DISCOVERY_STARTED);
		registerReceiver(bluetoothReceiver, intentFilter2);
		IntentFilter intentFilter3 = new IntentFilter(ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetoothReceiver, intentFilter3);
		if(adapter != null) {
			if(!adapter.isEnabled()) {
				unregisterReceiver(bluetoothReceiver);
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 100);
				startActivity(intent);
			}
			else
			 {
			  findkaoqinbao=false;
			  adapter.startDiscovery();
			  progressDialog = ProgressDialog.show(MainActivity.this, "中成考勤宝", "签到中...", true);
			 }
		}
		else {
			System.out.println("没有蓝牙设备");
			Toast.makeText(MainActivity.this, "没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
}

/**
 * Same flow as acitiveBluetooth, but clid goes into xqaaid and BluetoothReceiver2class requires
 * the full address to be equal.
 */
@JavascriptInterface //蓝牙签到（班级）   
public void acitiveBluetooth2class(int clid,String mac,String teaid) {	
	  xqaaid=clid;
	  bluetoothMac=mac;
	  bluetoothTeaid=teaid;
  	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter(); 
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		bluetoothReceiver2class = new BluetoothReceiver2class();
		registerReceiver(bluetoothReceiver2class, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter(ACTION_DISCOVERY_STARTED);
		registerReceiver(bluetoothReceiver2class, intentFilter2);
		IntentFilter intentFilter3 = new IntentFilter(ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetoothReceiver2class, intentFilter3);
		if(adapter != null) {
			if(!adapter.isEnabled()) {
				unregisterReceiver(bluetoothReceiver2class);
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 100);
				startActivity(intent);
			}
			else
			 {
			  findkaoqinbao=false;
			  adapter.startDiscovery();
			  progressDialog = ProgressDialog.show(MainActivity.this, "中成考勤宝", "签到中...", true);
			 }
		}
		else {
			System.out.println("没有蓝牙设备");
			Toast.makeText(MainActivity.this, "没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
}


/**
 * Receives the page markup from the script injected in onPageFinished. If the marker text is
 * missing, the page is treated as offline: the dialog is dismissed, the asset page loads, and a
 * retry dialog reloads zhktUrl.
 */
@JavascriptInterface
public void showSource(String html) {
	  if(html.indexOf("中成")==-1){
	   mHandler.post(new Runnable() {
	    public void run() {
	   progressDialog.dismiss();
	   Toast.makeText(MainActivity.this, "无网络...", Toast.LENGTH_LONG).show();
	   mWebView.loadUrl("file:///android_asset/index.html"); 
	   new AlertDialog.Builder(MainActivity.this)
	   .setMessage("无法连接网络")
	   .setPositiveButton("重试",
	     new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialoginterface,
	        int i) {
	    	    progressDialog = ProgressDialog.show(MainActivity.this, "请稍等...", "获取数据中...", true);
	    	    mWebView.loadUrl(zhktUrl);
	       }
	     }).show();
	    }
	   });
  }
}

/**
 * Loads the bare Zhkt.zhkt_url without the device query string that onCreate's default URL
 * carries.
 */
@JavascriptInterface //刷新浏览器
public void refresh() {	
 mHandler.post(new Runnable() {
  public void run() {
 progressDialog = ProgressDialog.show(MainActivity.this, "请稍等...", "获取数据中...", true);
 Toast.makeText(MainActivity.this, "刷新ing", Toast.LENGTH_LONG).show();
  mWebView.loadUrl(Zhkt.zhkt_url);
  }
 });
}

/**
 * On confirm, sends the HOME intent and then kills this process; cancel only closes the dialog.
 */
@JavascriptInterface //停止进程
public void shutdown() {	
	 new AlertDialog.Builder(MainActivity.this)
	  .setTitle("提醒").setMessage("是否退出程序")
	  .setPositiveButton("确定",
	   new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog,
	      int which) {
	     // 将应用的主Activity移到后台运行
	    	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent .addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent); 
	      // 通过杀死该应用的进程结束本程序
	      android.os.Process.killProcess(android.os.Process.myPid());
	    }
	   }).setNegativeButton("取消",
	   new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog,
	      int which) {
	    }
	   }).show();
}

/**
 * Clears the stored sync code, all cookies and the login flag, sets the app cookie, and turns off
 * caching. The current page is not reloaded.
 */
@JavascriptInterface //浏览器登出
public void acitiveLogout() {	
	Toast.makeText(MainActivity.this, "登出", Toast.LENGTH_LONG).show();
    DemoModel dm = new DemoModel(getApplicationContext());
    dm.setCurrentSynCode(null);
	CookieManager cookieManager = CookieManager.getInstance();
	cookieManager.removeAllCookie();
    cookieManager.setCookie(Zhkt.zhkt_url, "zhkt_app=2;zhkt_appid=11");     
	// The WebSettings change is posted, so it runs on the UI thread.
	mHandler.post(new Runnable() {
	 public void run() {
	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
	mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
	 }
	});
	Zhkt.zhkt_huanxin_islogin=false;
}

/**
 * Only for a stored user type of "teacher" with a non-null sync code. It sets the syn_limit cookie
 * (current millis) and the sync-code cookie on the base URL, then reports url through SynSendTask.
 * Any exception is shown as a toast.
 */
@JavascriptInterface //老师同步当前页面
public void pageLoad(String url) {	
	DemoModel dm = new DemoModel(getApplicationContext());
	String type=dm.getCurrentUsertype();
	if(type!=null&&type.equals("teacher")){
     try{ 
    	if(dm.getCurrentSynCode()!=null){
		  CookieManager cookieManager = CookieManager.getInstance();  
		  cookieManager.setCookie(Zhkt.zhkt_url, "syn_limit="+System.currentTimeMillis());
		  cookieManager.setCookie(Zhkt.zhkt_url, "zhkt_syn_code="+dm.getCurrentSynCode());
		  CookieSyncManager.getInstance().sync();  
		  new SynSendTask(url,dm.getCurrentSynCode()).execute();
    	}
	  }catch(Exception e){
		  Toast.makeText(MainActivity.this, ""+e.toString(), Toast.LENGTH_LONG).show();
	  }
	}
}

/**
 * Opens Page2Activity with url in "zhkt_location" instead of navigating this WebView.
 */
@JavascriptInterface //到新的页面
public void pageto(final String url) {	
	mHandler.post(new Runnable() {
        public void run() {
         Intent intent = new Intent(MainActivity.this, Page2Activity.class);
         intent.putExtra("zhkt_location",String.valueOf(url));
         MainActivity.this.startActivity(intent);
        }
      });
}

}  

/**
 * Reports a teacher's page URL to /syn/send, passing the code parameter as the sync code. The
 * result is 1 for HTTP 200, 0 for other statuses and null after an exception, and onPostExecute
 * does nothing with it.
 */
private class SynSendTask extends AsyncTask<Integer, Integer, Integer> {
	String url;
	String code;
	public SynSendTask(String uri,String cod) {
		url=uri;
		code=cod;
	}
	
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
	@Override
	protected Integer doInBackground(Integer... arg0) {
		Integer i=null;
	  try{
		String urichg =  url.replace("http://","").replace(".","," ).replace("=","-").replace("/","--" ).replace("?","---" ).replace("&","----" );
		System.out.println(urichg);
	    String uriAPI = Zhkt.zhkt_url+"/syn/send?code="+code+"&act="+urichg;
	    HttpGet httpRequest = new HttpGet(uriAPI);
	    HttpParams my_httpParams = new BasicHttpParams(); 
	 	// Connection timeout is 3000 ms, and the socket read timeout is set to 1 ms.
	 	HttpConnectionParams.setConnectionTimeout(my_httpParams,  3000); 
	 	HttpConnectionParams.setSoTimeout(my_httpParams, 1);
	    HttpClient httpclient = new DefaultHttpClient(my_httpParams);
	    HttpResponse httpResponse = httpclient.execute(httpRequest);
	    if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
		   i=1;
	    }else{
	       i=0;
      }
   }catch (Exception e){
	   System.out.println(e);
	   e.printStackTrace();
   }
	 return i;
   }
}


/**
 * Handles check-in discovery for acitiveBluetooth. ACTION_DISCOVERY_STARTED is received but passes
 * through both checks.
 */
private class BluetoothReceiver extends BroadcastReceiver {
  
	@Override
	public void onReceive(final Context context, final Intent intent) {
	    	String action = intent.getAction();
	    	  //蓝牙搜索到设备 
	        if(BluetoothDevice.ACTION_FOUND.equals(action)) {
	            BluetoothDevice bluetoothdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            System.out.println(bluetoothdevice.getAddress());
	            System.out.println(bluetoothdevice.getName());
	            // Compares the colon-separated octets position by position, case-sensitively. The
	            // loop runs over the target's parts, so a target with more than six parts would
	            // index past a found address.
	            String[] aadrs=bluetoothdevice.getAddress().split(":");
	            String[] badrs=bluetoothMac.split(":");
	            int count=0;
	            for(int i=0;i<badrs.length;i++){
	            	if(badrs[i].equals(aadrs[i])){
	            		count++;
	            	}
	            }
	            
	            // More than 4 equal octets means at least 5 of 6. For example, target
	            // "AA:BB:CC:DD:EE:01" matches a device "AA:BB:CC:DD:EE:02" with a count of 5.
	            if(count>4&&!findkaoqinbao){
	            	findkaoqinbao=true;
	            	progressDialog.dismiss();
                          DemoModel dm = new DemoModel(getApplicationContext());
                          // The found device's name goes out as the mac parameter, together with
                          // the stored user name, xqaaid and teacher id.
                          new checkBaoStuTask(dm.getCurrentUsernName(),xqaaid+"",bluetoothdevice.getName(),bluetoothTeaid).execute();
                            Toast.makeText(MainActivity.this, "成功找到老师...", Toast.LENGTH_LONG).show();
                 	// Unregistering after a match means this receiver never sees the later
                 	// ACTION_DISCOVERY_FINISHED.
                 	unregisterReceiver(this);
	            }
	        }
			 // This is a separate if rather than an else. It fires only for the finished action
			 // while nothing has matched.
			 if(ACTION_DISCOVERY_FINISHED.equals(action)&&!findkaoqinbao) {
				 progressDialog.dismiss();
	    		 Toast.makeText(MainActivity.this, "未找到老师...", Toast.LENGTH_LONG).show();
	    		 unregisterReceiver(this);
	    	 }
		}
}

/**
 * Handles class check-in discovery. It needs an exact address match and then changes the page's
 * #topframe iframe instead of calling the server.
 */
private class BluetoothReceiver2class extends BroadcastReceiver {
  
	@Override
	public void onReceive(final Context context, final Intent intent) {
	    	String action = intent.getAction();
	        if(BluetoothDevice.ACTION_FOUND.equals(action)) {
	            BluetoothDevice bluetoothdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            System.out.println(bluetoothdevice.getAddress());
	            System.out.println(bluetoothdevice.getName());
                if(bluetoothMac.equals(bluetoothdevice.getAddress())&&!findkaoqinbao){
	            	findkaoqinbao=true;
                           Toast.makeText(MainActivity.this, "成功找到老师...", Toast.LENGTH_LONG).show();
                           mWebView.post(new Runnable() {
                          public void run() {
                          	progressDialog.dismiss();
                          	// Points #topframe (through jQuery) at the question admin page, with
                          	// xqaaid as clid and no pix suffix.
                          	mWebView.loadUrl("javascript:$('#topframe').attr('src','"+Zhkt.zhkt_url+"/clqaa/adm?clid="+xqaaid+"&pagesign=test');");
                          		}
                         });
                          			unregisterReceiver(this);
	            }
	        }
			 if(ACTION_DISCOVERY_FINISHED.equals(action)&&!findkaoqinbao) {
				 progressDialog.dismiss();
	    		 Toast.makeText(MainActivity.this, "未找到老师...", Toast.LENGTH_LONG).show();
	    		 unregisterReceiver(this);
	    	 }
		}
}


/**
 * Handles identify(). It matches on device name, since identify() put a name in bluetoothMac.
 */
private class BluetoothReceiverIdentify extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
	    	String action = intent.getAction();
	    	//蓝牙搜索到设备
	        if(BluetoothDevice.ACTION_FOUND.equals(action)) {
	            BluetoothDevice bluetoothdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Overwritten for every device found, so at a match it holds the matching device's
	            // address.
	            bluetoothTeaid=bluetoothdevice.getAddress();
	            if(bluetoothMac.equals(bluetoothdevice.getName())&&!findkaoqinbao){
	            	mWebView.post(new Runnable() {
	            		public void run() {
	            			// Passes the matched address to the android() function inside the
	            			// #topframe iframe. The runnable reads bluetoothTeaid when it runs,
	            			// and since the receiver unregisters in the same call, nothing changes
	            			// it before then.
	            			mWebView.loadUrl("javascript:document.getElementById('topframe').contentWindow.android('"+bluetoothTeaid+"')");
	            	    	
	            		}
	            	});
                	findkaoqinbao=true;
                	progressDialog.dismiss();
                	Toast.makeText(MainActivity.this, "成功找到老师...", Toast.LENGTH_LONG).show();
                 	unregisterReceiver(this);
	            }
	        }
			 if(ACTION_DISCOVERY_FINISHED.equals(action)&&!findkaoqinbao) {
				 progressDialog.dismiss();
	    		 Toast.makeText(MainActivity.this, "未找到老师...", Toast.LENGTH_LONG).show();
	    		 unregisterReceiver(this);
	    	 }
		}
}

/**
 * Posts a Bluetooth check-in to /check/baostu_up and shows a success or not-started dialog
 * depending on the reply.
 */
private class checkBaoStuTask extends AsyncTask<Integer, Integer, Integer> {
	 String uid;
	 String qaaid;
	 String local;
	 String teaid;

	/**
	 * A result of 1 shows the success dialog. Both 0 and null (HTTP error or exception) show the
	 * same not-started dialog.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result != null && result == 1){
			  new AlertDialog.Builder(MainActivity.this)
			  .setMessage("签到成功")
			  .setPositiveButton("成功",
			    new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialoginterface,int i) {
				  // Replacing zhktUrl means later retry dialogs reload this admin page instead of
				  // the start page.
				  zhktUrl =Zhkt.zhkt_url+"/clqaa/adm?pagesign=test";
				   mWebView.post(new Runnable() {
				   public void run() {
				   progressDialog.dismiss();
				   mWebView.loadUrl("javascript:$('#topframe').attr('src','"+zhktUrl+"');");
					 }
				   });
			     }
			  }).show();
		}else{
			new AlertDialog.Builder(MainActivity.this)
			  .setMessage("还没开始")
			  .setPositiveButton("还没开始",
			    new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialoginterface,int i) {
			     }
			  }).show();
		}
	}
	 public checkBaoStuTask(String _uid, String _qaaid,String _loc,String _teaid) {
		 uid=_uid;
		 qaaid=_qaaid;
		 local=_loc;
		 teaid=_teaid;
	 }
	@Override
	protected Integer doInBackground(Integer... arg0) {
		 try{
			// userid and mac go through Uri.encode, but qaaid and teaid are inserted as they are.
			String uriAPI = Zhkt.zhkt_url+"/check/baostu_up?qaaid="+qaaid+"&userid="+Uri.encode(uid)+"&mac="+Uri.encode(local)+"&teaid="+teaid;
		    HttpGet httpRequest = new HttpGet(uriAPI);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
			        	 // Reads the whole body as UTF-8 in 8192-char chunks before parsing it as
			        	 // JSON.
			        	 BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), 8192);
			             StringWriter writer = new StringWriter();
			             char[] chars = new char[8192];
			             for (int count; (count = reader.read(chars)) > 0;) {
			                 writer.write(chars, 0, count);
			             }
			             JSONObject json = new JSONObject(writer.toString());
			        	 // Only "vl" equal to "succ" counts as success. A missing "vl" makes
			        	 // getString throw, which ends in the catch and a null result.
			        	 if(json.getString("vl").equals("succ")){
			        	    return 1;
			        	 }else{
			        	    return 0;
			        	 }
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached after an exception or a non-200 status; onPostExecute treats null like a
		// failure.
		return null;
	}
}

/**
 * Fetches a messaging token from /gtk and, on success, connects RongIMClient with it, which sets
 * the static client that sendMessage checks.
 */
private class getRongToken extends AsyncTask<Integer, Integer, Integer> {

	
	
	 String uid;
	 String unm;
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	   if (result!=null&&result == 1){
		  // The returned client is stored statically. The callbacks may run off the UI thread, so
		  // the success and error handlers switch to it before showing toasts.
		  mRongIMClient = RongIMClient.connect(TOKEN,new RongIMClient.ConnectCallback() {
		  @Override
		  public void onTokenIncorrect() {
		  }

		  @Override
		  public void onSuccess(String userId) {
			  mUserId=userId;
		      MainActivity.this.runOnUiThread(new Runnable() { 
		           @Override 
		           public void run() {
		            Toast.makeText(MainActivity.this, "通讯连接成功！", Toast.LENGTH_LONG).show();
		              try {
						// The custom message type is registered, and the receive listener
						// attached, only after a successful connect.
						RongIMClient.registerMessageType(AgreedFriendRequestMessage.class);
						dc.registerReceiveMessageListener();
					} catch (AnnotationNotFoundException e) {
						e.printStackTrace();
					}
		        }
		      });
		    }
		  @Override
		  public void onError(RongIMClient.ErrorCode errorCode) {
		  	MainActivity.this.runOnUiThread(new Runnable() { 
		        @Override 
		        public void run() { 
		        	Toast.makeText(MainActivity.this, "通讯连接失败！", Toast.LENGTH_LONG).show();
		        	}
		    });
		  }
		 });
	  }else{
	      Toast.makeText(MainActivity.this, "通讯连接失败！！", Toast.LENGTH_LONG).show();
	      }
	}
	 
	public getRongToken(String _uid, String _unm) {
		uid =_uid;
		unm =_unm;
	}
	 
	@Override
	protected Integer doInBackground(Integer... arg0) {
		try {
		// uid goes through Uri.encode (a space becomes "%20"), while unm is appended as it is.
		String uriAPI = Zhkt.zhkt_url+"/gtk?uid="+Uri.encode(uid)+"&unm="+unm;
		HttpGet httpRequest = new HttpGet(uriAPI);
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpResponse httpResponse;
			httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
        	 BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), 8192);
             StringWriter writer = new StringWriter();
             char[] chars = new char[8192];
             for (int count; (count = reader.read(chars)) > 0;) {
                 writer.write(chars, 0, count);
             }
             JSONObject json = new JSONObject(writer.toString());
        	 if(json.getString("vl").equals("succ")){
             // TOKEN is set only on "succ". Other replies return 0, and a non-200 status or an
             // exception returns null.
             TOKEN=json.getString("tk");
        	 return 1;
        	 }else{
        	 return 0;
        	 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}


}
