/*
 * Single shared holder of the XMPP connection, so the service, the receiver and the retry thread
 * all use one connection, one connection listener and one context. Callers go in a fixed order.
 * xmppConnect builds a connection to the factory host and port, xmppRegister creates the account
 * over it, and xmppLogin authenticates, announces presence, installs the chat listener that turns
 * incoming messages into broadcasts and attaches the connection listener. disConnect closes the
 * connection, and startReconnectionThread hands retrying to ReconnectionThread.
 */
package com.lantaria.homeshare.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.libMagpie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.util.StringUtils;

public class XmppManager {
	private static final String TAG = "XmppManager";
	private static final XmppManager ONLY_XMPP_MANAGER = new XmppManager();
	private static final boolean IF_RD_DEBUG = false;
	public static final String PUSS_MESSAGE_STRING = "com.lantaria.magpie.pushMessage";
	private static final boolean XMPP_PUSH_WAY = false;	
	private static final String PUSH_CONTENT = "push_command_content";
	
	/**
	 * Every getInstance call replaces this, so it holds the context passed last. Toasts and
	 * broadcasts use it.
	 */
	private Context context;
	/**
	 * xmppConnect sets this after a successful connect, and disConnect does not clear it.
	 */
	private XMPPConnection connection;

	private ConnectionListener xmppConnectionListener;
	
	/**
	 * Shows the message object as a centred long toast prefixed with "PN ".
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			Toast t = Toast.makeText(context, "PN " + msg.obj,
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 10);
			t.show();
		}

	};
	private XmppManager() {
		xmppConnectionListener = new PersistentConnectionListener(this);
	}
	
	public static XmppManager getInstance(Context context) {
		ONLY_XMPP_MANAGER.context = context;
        return ONLY_XMPP_MANAGER;
    }

	public void setConnection(XMPPConnection con) {
		this.connection = con;
	}

	public XMPPConnection getXmppConnection() {
		return connection;
	}
	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	private boolean isAuthenticated() {
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}
	
	public void disConnect()
	{
        // Does nothing without a live connection, so it may be called before any connect.
        if (isConnected())
        {
			HomeShareConfig.i(TAG, "Logout and disconnect xmpp ");
			getXmppConnection().disconnect();
			getXmppConnection().removeConnectionListener(
					getXmppConnectionListener());
        }
	}

	public ConnectionListener getXmppConnectionListener() {
		return xmppConnectionListener;
	}
	
	/**
	 * Synchronized so the callers never build two connections at once. It returns true at once if
	 * a connection is already live. On failure it returns false and keeps the old connection
	 * field.
	 */
	public synchronized boolean xmppConnect()
	{
		boolean result = true;
		
		if (!isConnected())
		{
			// 创建连接配置
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					FactoryModeData.openFireHost(context),
					FactoryModeData.openFirePort(context), "");
			// 配置重连机制
				connConfig.setReconnectionAllowed(true);
			
			// 是否启用安全模式
			connConfig.setSASLAuthenticationEnabled(false);
			connConfig.setSendPresence(true);
						
			// 创建Connection连接
			XMPPConnection connection = new XMPPConnection(connConfig);
			
			try
			{
				connection.connect();
				// The field changes only after connect succeeds, so isConnected keeps reporting on
				// the previous connection until then.
				this.setConnection(connection);
				HomeShareConfig.i("XmppManager", "connect successful");
			}
			catch (XMPPException ex)
			{
				ex.printStackTrace();
				HomeShareConfig.i("XmppManager", "connect fail");
				result = false;
			}
		}
		else
		{
			HomeShareConfig.i("XmppManager", "connect have successful");
		}
       
        return result;
	}
	
	public boolean xmppLogin(String userId,String passWord)
	{
		boolean result = true;
		
		// An authenticated connection returns true at once, so repeated calls add no second chat
		// or connection listener.
		if (!isAuthenticated())
		{
			try
			{
				HomeShareConfig.i(TAG, "userId:" + userId);
				
				getXmppConnection().login(userId, passWord);
				
				HomeShareConfig.i(TAG, "Login successful");
				
				// 更改在线状态
				Presence presence = new Presence(Presence.Type.available);
				presence.setStatus(userId + " Ready");
				getXmppConnection().sendPacket(presence);

				String strTo = "push_admin";
				createChatListener(strTo);
				
				sendLoginMessage(userId);

				getXmppConnection().addConnectionListener(xmppConnectionListener);
				
			}
			catch (XMPPException ex)
			{
				ex.printStackTrace();
				HomeShareConfig.i(TAG, "Login fail");
				result = false;
			} catch (IllegalStateException e) {
				HomeShareConfig.i(TAG, "has Logined!");
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false without a live connection. Otherwise it sends a registration IQ and waits up
	 * to Smack's packet reply timeout for the reply carrying the same packet ID. A result, or a
	 * conflict(409) error because the account exists, counts as success. A timeout or any other
	 * error counts as failure.
	 */
	public boolean xmppRegister(String username,String password){
		
		boolean isSuccess = false;
		
		if(this.isConnected())
		{
			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			reg.setTo(this.getXmppConnection().getServiceName());
			
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", username);
			attributes.put("password", password);
			attributes.put("name", username);
			reg.setAttributes(attributes);

			// The collector is created before sending so that a fast reply is not missed.
			PacketFilter filter = new AndFilter(new PacketIDFilter(
					reg.getPacketID()), new PacketTypeFilter(IQ.class));
			PacketCollector collector =this.getXmppConnection().createPacketCollector(filter);
			this.getXmppConnection().sendPacket(reg);
			IQ result = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// Stop queuing results
			collector.cancel();// 停止请求results（是否成功的结果）
			if (result == null) {
				HomeShareConfig.debug(TAG, "Register " + username+" result null!");
			} else if (result.getType() == IQ.Type.ERROR) {
				// Conflict is recognised by the error's text form, so this relies on the exact
				// string Smack produces.
				if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
					HomeShareConfig.debug(TAG, username+" Existed!");
					
					//if this person has Existed, we think that he has registered he before.
					isSuccess = true;
				}else
				{
					HomeShareConfig.debug(TAG, "Register " + username+" failed!");
				}
			} else if (result.getType() == IQ.Type.RESULT) {
				HomeShareConfig.debug(TAG, "Register " + username+" success!");
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 创建消息监听
	 * @param strChatUser
	 */
	public void createChatListener(String strChatUser) {
		// Every chat the manager creates gets a listener, whichever side opened it. The listener
		// splits the body with libMagpie.PushGetStringList and broadcasts the parts as a String
		// array under PUSH_CONTENT, with the action PUSS_MESSAGE_STRING.
		if (getXmppConnection() != null) {
			ChatManager chatmanager = getXmppConnection().getChatManager();
			chatmanager.addChatListener(new ChatManagerListener() {
				@Override
				public void chatCreated(Chat chat,
						boolean createdLocally) {
					chat.addMessageListener(new MessageListener() {
						
						public void processMessage(Chat arg0,
								org.jivesoftware.smack.packet.Message message) {
							String strMessage = message.getBody();
							HomeShareConfig.i("XmppManager", "xmpp receive message from mobile " + strMessage);
							
							if(strMessage != null) {
								Intent messageIntent = new Intent();
								messageIntent.setAction(PUSS_MESSAGE_STRING);
								if(context != null)
								{
									// The list is copied into an array because the extra is a
									// String array. An empty list gives an empty array.
									List<String> messageList = libMagpie.PushGetStringList(strMessage);
									String [] messageString = new String[messageList.size()];
									for(int i = 0;i<messageList.size();i++) {
										messageString[i] = messageList.get(i);
									}
									messageIntent.putExtra(PUSH_CONTENT,messageString);
									context.sendBroadcast(messageIntent);
								}
							}
						}
					});
				}
			});
		}
	}
	
	public void sendLoginMessage(String mLogInName) {
		String strMessage = mLogInName + " logined!";
		String strPushTo = "";
		String strChatUser = "push_admin";
		// The literal has no "@", so this test always passes. For service name "home" the
		// recipient becomes push_admin@home.
		if (!strChatUser.endsWith("@"
				+ getXmppConnection().getServiceName())) {
			strPushTo = strChatUser + "@"
					+ getXmppConnection().getServiceName();
		}
		HomeShareConfig.i(TAG, "send to:" + strPushTo);

		
		// Sent as a chat message with subject "login" and a body such as "user1 logined!".
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
				strPushTo, org.jivesoftware.smack.packet.Message.Type.chat);
		msg.setBody(strMessage);
		msg.setSubject("login");
		this.getXmppConnection().sendPacket(msg);
		HomeShareConfig.i(TAG, "Message:" + strMessage + " to " + strPushTo + " Sent!");
	}
	
	public void addPacketListener()
	{
		// 定义消息的过滤器
        PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
        
        // Receives every chat message on the connection and broadcasts the raw body as a single
        // String under PUSH_CONTENT. The chat listener sends a String array instead, so receivers
        // must handle both types.
        getXmppConnection().addPacketListener(new PacketListener()
        {
            public void processPacket(Packet packet)
            {
            	org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

				String strMessage = message.getBody();
				if(strMessage != null) {
					String strFrom = StringUtils.parseName(message.getFrom());
					HomeShareConfig.i(TAG, " Got text [" + message.getBody()
							+ "] from [" + strFrom + "]");
					Intent messageIntent = new Intent();
					messageIntent.setAction(PUSS_MESSAGE_STRING);
					messageIntent.putExtra(PUSH_CONTENT, strMessage);
					if(context != null)
					{
						HomeShareConfig.i(TAG, "mobile:send message to broadcast--"+strMessage);
						context.sendBroadcast(messageIntent);
					}
				}
            }
        }, filter);
	}
	
	public void showTaost(String text) {
		// Posting through mHandler moves the toast onto that handler's thread.
		mHandler.obtainMessage(1, text).sendToTarget();
	}
	
	public void startReconnectionThread()
	{
		// Without a network no thread starts. Every other call starts a new ReconnectionThread, so
		// callers control how many run.
		if(NetworkState.getNetState(context) == false) {
			return;
		}
		
        HomeShareConfig.i("XmppManager", "start reConnnecttion thread");
        new ReconnectionThread(this, context).start();
    }

}
