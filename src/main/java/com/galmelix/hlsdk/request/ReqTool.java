/*
 * Sends a POST form body to a URL and turns the JSON reply into a NetResult. DoRequest calls
 * DoRequestNorExecption up to three times. It sleeps ten seconds after each network error and
 * stops at the first result of any other kind, returning the last result. DoRequestNorExecption
 * classifies the outcome. A non-200 status or an I/O failure is NetError, a 200 reply with code 0
 * is Success, and any other code is ErrorApiCode. Other exceptions are ApiExcetipn. Every call
 * blocks the calling thread.
 */
package com.galmelix.hlsdk.request;

import android.content.Context;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ReqTool
{

	public static NetResult DoRequest(Context context, String url, String params)
	{
		NetResult result = new NetResult();
		// 网络错误时最多执行3次操作
		int count = 0;
		while (count < 3)
		{
			count++;
			// Each attempt replaces the previous result, so after three network errors the third
			// NetError is returned.
			result = ReqTool.DoRequestNorExecption(context, url, params);

			switch (result.mType)
			{
			case NetError://网络错误，等待10秒重新执行
			{
				try
				{
					// Also sleeps after the third failed attempt, just before the loop ends. An
					// interrupt is printed and swallowed, and retrying goes on.
					Thread.sleep(10000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				break;
			}
			default:
				//非网络错误，跳出循环
				count = 3;
				break;
			}

		}
		return result;
	}

	private static NetResult DoRequestNorExecption(Context context, String url, String params)
	{
		M9Log.i("http_request url:" + url);

		NetResult result = new NetResult();

		HttpURLConnection connection = null;
		String back = "";
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Together with the read timeout and retries, one DoRequest call can wait up to 15 s
			// to connect and 15 s per read on each of three attempts, plus 10 s after each network
			// error.
			connection.setConnectTimeout(15000); //连接超时
			connection.setReadTimeout(15000); //读取超时
			connection.setUseCaches(false); //禁止缓存
			connection.setDoInput(true); //接受输入   
			connection.setDoOutput(true);//发送数据
			connection.setRequestMethod("POST"); //Post请求
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			//发送输出流
			byte[] buffer = params.getBytes();
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(buffer);
			outputStream.flush();
			outputStream.close();
			// 请求成功
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					// readLine strips line breaks, so a multi-line reply is joined without them
					// before JSON parsing.
					strBuffer.append(line);
				}
				back = strBuffer.toString();
				reader.close();
				inputStream.close();

				Map<String, Object> map = Utils.GetMapForJsonString(back);

				// 先获取api的code
				int code = -1;
				if (map != null && map.containsKey("code"))
					code = (Integer) map.get("code");

				String msg = "未知错误,请联系客服";
				if (map != null && map.containsKey("msg"))
				{
					if (map.get("msg") instanceof String)
					{
						msg = (String) map.get("msg");
					} else
					{
						// Non-string msg values, such as numbers, are converted with toString.
						msg = map.get("msg").toString();
					}
				}

				result.msg = msg;
				// If the parser returns null, mData becomes null, code stays -1 and msg keeps the
				// default text.
				result.mData = map;
				result.mCode = code;

				if (code == 0)
				{
					//请求成功
					result.mType = NetResult.ResultType.Success;
				} else
				{
					// api 返回错误
					result.mType = NetResult.ResultType.ErrorApiCode;
				}

			} else
			{
				//网络错误
				result.mType = NetResult.ResultType.NetError;
			}
		} catch (IOException e)
		{
			//连接、读写失败或超时算网络错误
			result.mType = NetResult.ResultType.NetError;
			// Timeouts are IOExceptions too, so they count as NetError and are retried by
			// DoRequest.
			M9Log.e("http error:" + e.getMessage(), e);
		} catch (Exception e)
		{
			// Any non-I/O failure, such as a bad cast while reading the reply, is reported as
			// ApiExcetipn and is not retried.
			result.mType = NetResult.ResultType.ApiExcetipn;
			M9Log.e("http error:" + e.getMessage(), e);
		} finally
		{
			if (connection != null)
			{
				// Runs on every path, including failures, so each attempt releases its connection
				// before DoRequest retries.
				connection.disconnect();
			}
		}

		M9Log.i("http_response" + back);

		return result;
	}
}
