/*
 * Builds the URL-encoded form body for each SDK API request. Each Build method fills a map with
 * the common app and device fields from BuildCommParams and then adds its own keys. It passes the
 * map to GetUrlStr, which signs it with BuildSign, wraps it as JSON in a data field, and
 * form-encodes ver, data and sign. The signature covers the whole map as it stands at that call.
 * So every key, including empty-string placeholders, must be put before GetUrlStr runs to be both
 * signed and sent.
 */
package com.galmelix.hlsdk.request;

import android.app.Activity;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.util.DeviceUtil;
import com.galmelix.hlsdk.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public class ParamsFor
{
	/**
	 * Sends only the common fields, with no action key.
	 */
	public static String BuildActive_Params(Activity context)
	{
		Map<String, String> map = new HashMap<String, String>();
		ParamsFor.BuildCommParams(context, map);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildReportTime_Params(Activity activity, String account_id)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(activity, map);

		// The account id is the only field added to the common fields, so the body differs from
		// BuildBaseUserInfo_Params only in req_time.
		map.put("account_id", account_id);

		return ParamsFor.GetUrlStr(activity, map);

	}

	public static String BuildReportUserAgent_Params(Activity activity, String userAgent)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(activity, map);

		map.put("useragent", userAgent);

		return ParamsFor.GetUrlStr(activity, map);

	}

	public static String BuildLogin_Params(Activity context, String name, String pwd)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("action", "login");
		map.put("account_name", name);
		map.put("pwd", pwd);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildRegisterCode_Params(Activity context, String mobile)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("action", "reg_mobile_code");
		// account_name is sent as an empty string rather than left out, so it still appears in the
		// JSON and takes part in the signature.
		map.put("account_name", "");
		map.put("mobile", mobile);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildPreRegister_Params(Activity context)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		// Uses the same action value as BuildGuest_Params, so the two produce identical bodies
		// apart from req_time.
		map.put("action", "new_guest");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildRegisterPhone_Params(Activity context, String name, String pwd, String verify_code)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("action", "mobile_reg");

		map.put("account_name", name);
		map.put("pwd", pwd);
		map.put("verify_code", verify_code);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildRegisterNormal_Params(Activity context, String name, String pwd)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("action", "new_account");
		map.put("account_name", name);
		map.put("pwd", pwd);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildFindPwdCode_Params(Activity context, String mobile)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("action", "forget_mobile_code");
		map.put("mobile", mobile);
		// Same empty account_name rule as the registration code request; the user is identified by
		// mobile only.
		map.put("account_name", "");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildFindPwdPhone_Params(Activity context, String mobile, String new_pwd, String verify_code)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("action", "forget_pwd");
		map.put("mobile", mobile);
		map.put("account_name", "");
		map.put("new_pwd", new_pwd);
		map.put("verify_code", verify_code);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildGuest_Params(Activity context)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("action", "new_guest");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildBaseUserInfo_Params(Activity context, String account_id)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("account_id", account_id);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildBindCode_Params(Activity context, String account_name, String mobile)
	{
		Map<String, String> map = new HashMap<String, String>();

		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("account_name", account_name);
		map.put("mobile", mobile);
		map.put("action", "bind_mobile_code");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildBind_Params(Activity context, String account_name, String mobile, String verify_code)
	{
		Map<String, String> map = new HashMap<String, String>();

		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("account_name", account_name);
		map.put("mobile", mobile);
		map.put("verify_code", verify_code);
		map.put("action", "bind_mobile");

		return ParamsFor.GetUrlStr(context, map);
	}

	/**
	 * No action key is set; the request carries only the common fields plus the id, name and
	 * id-card values.
	 */
	public static String BuildReal_Params(Activity context, String account_id, String true_name, String account_idcard)
	{
		Map<String, String> map = new HashMap<String, String>();

		//comm
		ParamsFor.BuildCommParams(context, map);

		map.put("account_id", account_id);
		map.put("true_name", true_name);
		map.put("account_idcard", account_idcard);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildResetPhoneCode_Params(Activity context, String account_name, String mobile)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("account_name", account_name);
		map.put("mobile", mobile);
		// This request and BuildResetPhone_Params below identify the user by both account_name and
		// mobile, unlike the forget_* pair above, which sends an empty account_name.
		map.put("action", "find_pwd_code");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildResetPhone_Params(Activity context, String account_name, String new_pwd, String mobile, String verify_code)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("account_name", account_name);
		map.put("mobile", mobile);
		map.put("new_pwd", new_pwd);
		map.put("verify_code", verify_code);
		map.put("action", "find_pwd");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildResetPwd_Params(Activity context, String account_name, String password, String new_pwd)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("account_name", account_name);
		map.put("password", password);
		map.put("new_pwd", new_pwd);
		map.put("action", "change_pwd");

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String BuildGetCustomer_Params(Activity context)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String Build_UpdateRoleMessage(Activity context, String data_type, String role_id, String server_id, String account_id, String role_name, String role_level, String vip)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("data_type", data_type);
		map.put("role_id", role_id);
		map.put("server_id", server_id);
		map.put("account_id", account_id);
		// Null optional fields become empty strings. BuildSign appends a null value as the text
		// null, so without this the signed text would contain that word. role_id, server_id and
		// account_id are put as given.
		map.put("role_name", role_name == null ? "" : role_name);
		map.put("role_level", role_level == null ? "" : role_level);
		map.put("vip_level", vip == null ? "" : vip);

		return ParamsFor.GetUrlStr(context, map);
	}

	/**
	 * The same null-to-empty rule applies to the optional role and goods fields. pay_type,
	 * pay_money, cp_order and enc_type are put as given. The cp_order argument is sent under the
	 * key cp_order_id.
	 */
	public static String Build_Pay(Activity context, String role_id, String server_id, String account_id, String role_name, String role_level, String pay_type, String pay_money, String goods_id, String goods_name, String goods_desc, String cp_order, String cp_ext,
			String enc_type)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);
		map.put("role_id", role_id);
		map.put("server_id", server_id);
		map.put("account_id", account_id);
		map.put("role_name", role_name == null ? "" : role_name);
		map.put("role_level", role_level == null ? "" : role_level);
		map.put("pay_type", pay_type);
		map.put("pay_money", pay_money);
		map.put("goods_id", goods_id == null ? "" : goods_id);
		map.put("goods_name", goods_name == null ? "" : goods_name);
		map.put("goods_desc", goods_desc == null ? "" : goods_desc);
		map.put("cp_order_id", cp_order);
		map.put("cp_ext", cp_ext == null ? "" : cp_ext);
		map.put("enc_type", enc_type);

		return ParamsFor.GetUrlStr(context, map);
	}

	public static String Build_CheckOrder(Activity context, String hl_order)
	{
		Map<String, String> map = new HashMap<String, String>();
		//comm
		ParamsFor.BuildCommParams(context, map);

		// The order number is sent under the key hl_bill_no.
		map.put("hl_bill_no", hl_order);

		return ParamsFor.GetUrlStr(context, map);
	}

	/**
	 * 添加统一参数
	 */
	private static void BuildCommParams(Activity activity, Map<String, String> map)
	{
		// A null argument leaves the map unchanged, so the request goes out with only the caller's
		// own keys.
		if (map == null)
			return;

		if (activity == null)
			return;

		// Seconds since the epoch, truncated and cast to int; for example, 5999 ms gives "5".
		map.put("req_time", "" + (int) (System.currentTimeMillis() / 1000));
		map.put("app_id", SdkComm.Appid);
		map.put("game_id", "" + SdkComm.GameId);
		map.put("platform_id", "" + SdkComm.PlatformId);
		map.put("channel_id", "" + SdkComm.ChannelId);
		map.put("imei", DeviceUtil.GetImei(activity));
		map.put("oaid", SdkComm.Current_Oaid);
		map.put("android_id", DeviceUtil.GetAndroidId(activity));
		map.put("fac_no", DeviceUtil.GetFacNo(activity));
		map.put("pkg_name", Utils.GetPackageName(activity));
		map.put("devc_info", DeviceUtil.GetDeviceInfo(activity));
		map.put("os_ver", DeviceUtil.GetDeviceVer(activity));
		map.put("pkg_ver", Utils.GetPackageVer(activity));
		map.put("mac", DeviceUtil.GetMacAddress(activity));
	}

	/**
	 * 生成签名
	 */
	private static String BuildSign(Map<String, String> map)
	{
		String sign = "";
		// With an empty app key no digest is computed, and GetUrlStr sends sign as an empty
		// string.
		if (SdkComm.Appkey.equals(""))
			return sign;
		StringBuffer buffer = new StringBuffer();

		// TreeSet sorts the keys in natural String order, so the signed text does not depend on
		// HashMap iteration order. For example, {b=2, a=1} gives a=1b=2, followed by the app key
		// and the fixed suffix.
		TreeSet<String> treeSet = new TreeSet<String>(map.keySet());

		Iterator<String> i = treeSet.iterator();
		while (i.hasNext())
		{
			String item = i.next();
			buffer.append(item);
			buffer.append("=");
			// Values are appended raw and unencoded, with no separator between pairs.
			buffer.append(map.get(item));
		}
		buffer.append(SdkComm.Appkey);
		buffer.append("YOUR_SIGN_SALT");

		// The MD5 hex is lower-cased so the sign's case does not depend on how the helper formats
		// it.
		sign = Utils.GetMd5(buffer.toString()).toLowerCase();

		return sign;
	}

	private static String GetUrlStr(Activity context, Map<String, String> map)
	{
		// The sign is computed over the raw map values, before any JSON or URL encoding.
		String sign = BuildSign(map);

		// 添加公共参数
		Map<String, String> m = new HashMap<String, String>();
		try
		{
			m.put("ver", "1.0.2");
			// The JSON text is URL-encoded here, and the loop below encodes it again. A space in a
			// value therefore becomes + here and %2B in the final body.
			m.put("data", URLEncoder.encode(new JSONObject(map).toString(), "UTF-8"));
			m.put("sign", sign);
		} catch (Exception e)
		{
			// If encoding throws, the following put is skipped, so the body carries ver and data
			// may lack sign.
			M9Log.e("GetUrlStr error:" + e.getMessage(), e);
		}

		StringBuffer buffer = new StringBuffer();
		try
		{
			// 遍历所有参数
			Iterator<Map.Entry<String, String>> iter = m.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> entry = iter.next();

				// Each value is encoded once more here; for sign, which is lower-case hex, this
				// changes nothing.
				String param = URLEncoder.encode(entry.getValue(), "utf-8");

				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(param);
				buffer.append("&");
			}
			// Removes the trailing &. m always holds ver here, because that put comes first and
			// cannot fail.
			if (m.size() > 0)
			{
				buffer.deleteCharAt(buffer.length() - 1);
			}
		} catch (Exception e)
		{
			// Any failure yields an empty body rather than a partial one.
			buffer = new StringBuffer();
			M9Log.e("getBuffer error:" + e.getMessage(), e);
		}
		return buffer.toString();
	}
}
