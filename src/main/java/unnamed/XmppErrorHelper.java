/*
 * Turns an XMPPError into a user-facing Chinese message. The error's condition is tested by
 * substring against a fixed list of XMPP stanza-error names in order, and the first match picks
 * the text. With no condition, only a message containing authentication failed produces text. A
 * null error, an unlisted condition or an unmatched message all yield an empty string.
 */
package unnamed;

import org.jivesoftware.smack.packet.XMPPError;

public class XmppErrorHelper
{
	
	public static String getErrorMessage(XMPPError error)
	{
		// Every path with no match returns this empty string, never null.
		String msg = "";
		
		if(error == null)
			return msg;
		
		String con = error.getCondition();
		// The numeric code is only passed to Utils.doNothing; matching uses the condition and the
		// message text.
		int code = error.getCode();
		String txt = error.getMessage();
		
		Utils.doNothing("SmackHelper", "getErrorInfo -------- condition:" + con + " errcode:" + code + " message:" + txt);
		
		if(con != null)
		{
			// Matching uses indexOf, so a condition only has to contain a name and the first
			// branch that matches wins; for example, remote-server-timeout is caught by its own
			// test and never reaches request-timeout, the last test.
			if(con.indexOf("internal-server-error") != -1)
			{
				// 服务器内部错误
				msg = "服务器内部错误";
			} else if(con.indexOf("forbidden") != -1)
			{
				// 未经许可
				msg = "未经许可";
			} else if(con.indexOf("bad-request") != -1)
			{
				// 错误的请求
				msg = "错误的请求";
			} else if(con.indexOf("conflict") != -1)
			{
				// 该帐号已被注册，请换个帐号
				msg = "该帐号已被注册，请换个帐号";
			} else if(con.indexOf("feature-not-implemented") != -1)
			{
				// 抱歉，这是不支持的功能
				msg = "抱歉，这是不支持的功能";
			} else if(con.indexOf("gone") != -1)
			{
				// 服务器连接中断
				msg = "服务器连接中断";
			} else if(con.indexOf("item-not-found") != -1)
			{
				// 无内容
				msg = "无内容";
			} else if(con.indexOf("jid-malformed") != -1)
			{
				// 您的帐号拼写错误
				msg = "您的帐号拼写错误";
			} else if(con.indexOf("not-acceptable") != -1)
			{
				// 不可接受的
				msg = "不可接受的";
			} else if(con.indexOf("not-allowed") != -1)
			{
				// 不允许的
				msg = "不允许的";
			} else if(con.indexOf("not-authorized") != -1)
			{
				// 帐号未经验证，请核对帐号密码后重新登录
				msg = "帐号未经验证，请核对帐号密码后重新登录";
			} else if(con.indexOf("payment-required") != -1)
			{
				// 需要开销
				msg = "需要开销";
			} else if(con.indexOf("recipient-unavailable") != -1)
			{
				// 抱歉，服务暂不可用
				msg = "抱歉，服务暂不可用";
			} else if(con.indexOf("redirect") != -1)
			{
				// 请求被重定向
				msg = "请求被重定向";
			} else if(con.indexOf("registration-required") != -1)
			{
				// 请注册！
				msg = "请注册！";
			} else if(con.indexOf("remote-server-error") != -1)
			{
				// 无法连接到服务器
				msg = "无法连接到服务器";
			} else if(con.indexOf("remote-server-not-found") != -1)
			{
				// 服务器未找到
				msg = "服务器未找到";
			} else if(con.indexOf("remote-server-timeout") != -1)
			{
				// 连接服务器超时
				msg = "连接服务器超时";
			} else if(con.indexOf("resource-constraint") != -1)
			{
				// 资源受限
				msg = "资源受限";
			} else if(con.indexOf("service-unavailable") != -1)
			{
				// 服务暂不可用
				msg = "服务暂不可用";
			} else if(con.indexOf("subscription-required") != -1)
			{
				// 需要订阅
				msg = "需要订阅";
			} else if(con.indexOf("undefined-condition") != -1)
			{
				// 服务器出错
				msg = "服务器出错";
			} else if(con.indexOf("unexpected-request") != -1)
			{
				// 服务器出错
				msg = "服务器出错";
			} else if(con.indexOf("request-timeout") != -1 ) {
				// 网络连接超时，请检查网络信号和网络设置
				msg = "网络连接超时，请检查网络信号和网络设置";
			}
		} else
		{
			// Consulted only when the condition is null; a condition that is present but unlisted
			// ignores the text.
			if(txt != null && txt.indexOf("authentication failed") != -1)
			{
				// 帐号未经验证，请核对帐号密码后重新登录
				msg = "帐号未经验证，请核对帐号密码后重新登录";
			}
		}
		
		return msg;
	}
}
