/*
 * Starts a QQ purchase in stages. call copies the ten AIR arguments into instance fields, prepares
 * the shared UnipayPlugAPI, and starts a thread that requests a pay order over HTTP. That thread
 * posts the response to mHandler, which on ret 0 passes the order's url_params to SaveGoods. The
 * payment SDK then reports through unipayStubCallBack, which sends a BUY_GOODS status event to AIR
 * and unbinds the service. All stages share the fields, so a second call before the first one
 * finishes overwrites values the first is still using.
 */
package com.ixvedor.fun;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class QQBuyFunction implements FREFunction {

	// QQ用户信息
	private String uid = "";// AIR提供，用户id
	private String openid = "";// QQ返回
	private String openkey = "";// QQ返回
	private String paytoken = "";// QQ返回
	private int level = 0;// 等级
	private String pfkey = "";// 腾讯返回
	private String zoneId; // 分区
	private String pf; // 平台

	// 商品信息
	private String imageurl;// 商品图片
	private int itemid;// 商品ID
	private int price;// 价格
	private int env = 0;
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;

	/**
	 * Built with no Looper argument, so messages are handled on the thread that constructs this
	 * function object. MSG_SUCCESS carries the response body as msg.obj, and MSG_FAILURE carries
	 * nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS: // 下订单 成功
				String result = (String) msg.obj;

				JSONObject jo = null;
				// Stays -1 when the body is not JSON or has no ret field, which sends the flow to
				// the failure dialog.
				int ret = -1;
				try {
					jo = new JSONObject(result);
					ret = jo.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 判断是否下单成功
				if (0 == ret) {
					String zoneId = "1";
					String acctType = "openid";
					// Left null if url_params is missing, and passed to SaveGoods as it is.
					String token_url = null;
					try {
						token_url = jo.getString("url_params");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String keyType = "kp_actoken";

					String platCode = "openmobile_android-2001-android";
					String appMetaData = "";
					InputStream imageIn = null;
					// 准备数据
					try {
						imageIn = ExtensionInstance.context().getActivity()
								.getResources().getAssets()
								.open("image/icon/6305.png");
					} catch (IllegalStateException e1) {
						Log.e("error", "读取错误" + e1.toString());
						e1.printStackTrace();
					} catch (IOException e1) {
						Log.e("error", "读取错误" + e1.toString());
						e1.printStackTrace();
					}
					// The bundled icon is re-encoded to PNG at full quality, and its bytes go to
					// SaveGoods as the goods image.
					Bitmap bmp = BitmapFactory.decodeStream(imageIn);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] appResData = baos.toByteArray();

					try {
						ExtensionInstance.context().unipayAPI.SaveGoods(
								openid, paytoken, acctType, keyType, zoneId,
								platCode, pfkey, token_url, appResData,
								appMetaData);

						break;
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				} else {
					new AlertDialog.Builder(ExtensionInstance.context()
							.getActivity()).setTitle("提示")
							.setMessage("下订单失败").setPositiveButton("确定", null)
							.show();
					break;
				}

				// Reached only when SaveGoods throws RemoteException. The error is printed and no
				// dialog is shown.
				break;
			case MSG_FAILURE: // 下订单 失败
				new AlertDialog.Builder(ExtensionInstance.context()
						.getActivity()).setTitle("提示").setMessage("下订单失败")
						.setPositiveButton("确定", null).show();
				break;
			}

		}
	};

	private Thread httpThread;
	Runnable httpRunnable = new Runnable() {
		@Override
		public void run() {
			// 从SOHO区获得Token
			String soho_server = env == 0 ? "http://203.0.113.10"
					: "http://payorder.example";
			// env 0 picks the first host and any other value picks the second; the payorder.server
			// system property, when set, replaces either one.
			soho_server = System.getProperty("payorder.server", soho_server);

			String url = soho_server + "/payorder.market?";
			url = url + "uid=" + uid;
			url = url + "&openid=" + openid;
			url = url + "&openkey=" + openkey;
			url = url + "&paytoken=" + paytoken;
			url = url + "&level=" + Integer.toString(level);
			url = url + "&goodsurl=" + imageurl;
			// Describes a single item; for itemid 5 and price 10 this appends
			// contents={type:-1,present:0,items:[{itemId:5,price:10,amount:1}]}.
			url = url + "&contents={type:-1,present:0,items:[{itemId:" + itemid
					+ ",price:" + price + ",amount:1}]}";
			url = url + "&pfkey=" + pfkey;
			url = url
					+ "&pf=openmobile_android-2001-android-liunx&present=0&from=mobile_android";

			HttpURLConnection con = null;
			InputStream in = null;
			BufferedReader reader = null;

			Log.i("http request", soho_server + "/payorder.market");

			try {
				URL serverURl = new URL(url);
				con = (HttpURLConnection) serverURl.openConnection();
				con.setRequestMethod("GET");
				con.setRequestProperty("Connection", "Keep-Alive");
				// Connecting and reading each wait up to 15 seconds before throwing, which ends in
				// MSG_FAILURE.
				con.setConnectTimeout(1000 * 15);
				con.setReadTimeout(1000 * 15);
				StringBuilder output = null;

				in = con.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				output = new StringBuilder();

				char[] buff = new char[1024];
				int l = 0;
				// Reads 1024 chars at a time until the end of the stream, so the whole body is
				// buffered before it is posted.
				while ((l = reader.read(buff)) != -1) {
					output.append(buff, 0, l);
				}

				String content = output.toString();
				mHandler.obtainMessage(MSG_SUCCESS, content).sendToTarget();
				Log.i("http", content);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("http error", e.toString());
				// Any error, including a malformed URL or an HTTP error status raised by
				// getInputStream, becomes a bare MSG_FAILURE.
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e2) {
					}
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e2) {
					}
				}
				if (con != null) {
					try {
						con.disconnect();
					} catch (Exception e2) {
					}
				}
			}

		}
	};
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {
		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");

			// AIR receives -999 when the SDK reports that it needs a login.
			ExtensionInstance.context().dispatchStatusEventAsync(
					ExtensionEvent.BUY_GOODS, "-999");
			removeActivity();
		}

		@Override
		public void UnipayCallBack(int resultCode, int payChannel,
				int payState, int providerState, int saveNum, String resultMsg,
				String extendInfo) throws RemoteException {
			Log.i("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = "
					+ resultCode + "\npayChannel = " + payChannel
					+ "\npayState = " + payState + "\nproviderState = "
					+ providerState);

			// Codes 0, -1 and 2 are forwarded as the same string. Any other code sends no event,
			// but the service is still unbound.
			if (resultCode == 0) {// 充值成功通知
				ExtensionInstance.context().dispatchStatusEventAsync(
						ExtensionEvent.BUY_GOODS, "0");
			} else if (resultCode == -1) {// 失败了
				ExtensionInstance.context().dispatchStatusEventAsync(
						ExtensionEvent.BUY_GOODS, "-1");
			} else if (resultCode == 2) {// 正在处理
				ExtensionInstance.context().dispatchStatusEventAsync(
						ExtensionEvent.BUY_GOODS, "2");
			}
			removeActivity();
		}
	};

	public FREObject call(FREContext context, FREObject[] args) {

		try {
			// The argument order is fixed: env, uid, openid, openkey, paytoken, level, pfkey,
			// itemid, price, image url. Fewer than ten arguments or a wrong type throws, and the
			// catch below handles it.
			env = args[0].getAsInt(); // 环境变量
			uid = args[1].getAsString(); // 用户id
			openid = args[2].getAsString(); // QQ返回
			openkey = args[3].getAsString(); // QQ返回
			paytoken = args[4].getAsString(); // QQ返回
			level = args[5].getAsInt(); // 等级
			pfkey = args[6].getAsString(); // 腾讯返回

			itemid = args[7].getAsInt(); // 商品ID
			price = args[8].getAsInt(); // 价格
			imageurl = args[9].getAsString(); // 图片名称
			zoneId = "1"; // 这个暂时先默认
			pf = "openmobile_android-2001-android"; // 平台

			Log.i("info", "uid:" + uid + ",openid:" + openid + ",level:"
					+ Integer.toString(level) + ",itemid:"
					+ Integer.toString(itemid) + ",price:"
					+ Integer.toString(price) + ",imageurl:" + imageurl);

		} catch (Exception e) {
			Log.e("error", "参数错误" + e.toString());
			// No purchase starts on bad arguments, and AIR gets null here just as it does on
			// success, because results arrive only as status events.
			return null;
		}
		Log.i("info", "接受参数结束");

		// 实例化支付sdk
		if (ExtensionInstance.context().unipayAPI == null) {
			// Created once on the first purchase and reused by later calls and by
			// BuyActivity.onStop.
			ExtensionInstance.context().unipayAPI = new UnipayPlugAPI(context
					.getActivity());
		}

		// 处理支付流程和结果
		ExtensionInstance.context().unipayAPI.bindUnipayService(); // 绑定服务
		ExtensionInstance.context().unipayAPI.setCallBack(unipayStubCallBack); // 设置服务回调
		// Uses the same env test as the HTTP host: 0 selects the test payment environment and
		// anything else selects release.
		if (env == 0) {
			ExtensionInstance.context().unipayAPI.setEnv("test");
			Log.i("info", "env:test");
		} else {
			ExtensionInstance.context().unipayAPI.setEnv("release");
			Log.i("info", "env:release");
		}
		ExtensionInstance.context().unipayAPI.setOfferId("YOUR_OFFER_ID"); // 应用申请的appid
		ExtensionInstance.context().unipayAPI.setLogEnable(true);

		// 从SOHO区获得Token
		httpThread = new Thread(httpRunnable);
		// Network work runs on its own thread, so call returns at once without waiting for the
		// order.
		httpThread.start();
		return null;
	}

	private void removeActivity() {
		try {
			// Exceptions are logged instead of thrown, so an unbind error does not make the SDK
			// callback fail.
			ExtensionInstance.context().unipayAPI.unbindUnipayService();
			Log.e("info", "Unipay API unbindUnipayService");
		} catch (Exception e) {
			Log.e("info", "finish error" + e.getMessage());
			StaticSimple.systemLog("finish error" + e.getMessage());
		}
	}
}
