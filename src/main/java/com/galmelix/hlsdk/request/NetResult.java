/*
 * Carries one API call's outcome as ReqTool fills it: the result kind, message, API code and
 * parsed JSON fields. The defaults mean an API exception with code -1.
 */
package com.galmelix.hlsdk.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetResult implements Serializable
{

	public static enum ResultType
	{
		Success(1), NetError(2), ApiExcetipn(3), ErrorApiCode(4);
		private int	mId;

		private ResultType(int id)
		{
			mId = id;
		}
	}

	public ResultType	mType	= ResultType.ApiExcetipn;
	//请求结果描述
	public String		msg		= "";
	// api的code
	public int			mCode	= -1;
	// api的数据
	public Map<String, Object>	mData = new HashMap<String, Object>();

}
