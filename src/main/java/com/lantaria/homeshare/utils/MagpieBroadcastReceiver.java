/*
 * Handles the pushMessage broadcast by splitting its push_command_content extra on semicolons into
 * title, type, ID, home-share ID, name, admin and body fields. The word the message starts with
 * picks the layout: ContentChange, JoinRequest and JoinApprove split into six fields,
 * HomeShareCreate into five and TVConfirm into four. The parsed values are held in local variables
 * only.
 */
package com.lantaria.homeshare.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MagpieBroadcastReceiver extends BroadcastReceiver{
	private final static String LOGTAG=MagpieBroadcastReceiver.class.getSimpleName();
	/**
	 * Action the receiver answers to; broadcasts with any other action are passed over.
	 */
	public static final String PUSS_MESSAGE_STRING="com.lantaria.magpie.pushMessage";
	private final static String REGULAR_EXPRESSION=";";
	private final static String PUSH_CONTENT="push_command_content";
	
	private final static String PUSH_HOMESHARE_CONTENTCHANGE="ContentChange";
	private final static String PUSH_JOIN_REQUEST="JoinRequest";
	private final static String PUSH_JOIN_APPROVE="JoinApprove";
	private final static String PUSH_HOMESHARE_CREATECONFIRM2TV="HomeShareCreate";
	private final static String PUSH_TVCONFIRM2_OWNER="TVConfirm";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(PUSS_MESSAGE_STRING)){
			// Too few fields, or a field 3 shorter than 13 characters for ContentChange, throws an
			// index exception that the catch below swallows.
			try {
				String push_contentType;
				String push_contentID;
				String push_contentHomeShareID;
				String push_contentName;
				String push_contentAdmin;
				String push_contentTVADmin;
				String push_messageTitle;
				String push_messageBody;
			
			
				
				String messageStrings=intent.getStringExtra(PUSH_CONTENT);
				if(messageStrings!=null){
					if( messageStrings.startsWith(PUSH_HOMESHARE_CONTENTCHANGE)){
						// The split limit keeps any semicolons after the fifth separator inside
						// the last field, so the body may contain them.
						final String[] messageContent=messageStrings.split(REGULAR_EXPRESSION,6);
						push_messageTitle=messageContent[0];
						push_contentType=messageContent[1];
						push_contentID=messageContent[2];
						// Field 3 holds the home-share ID followed by a 13-character tail: the ID
						// is everything before the tail, and the admin is the 11 characters from
						// length-12 to length-1. For a 20-character field, the ID is characters 0
						// to 6 and the admin characters 8 to 18, while characters 7 and 19 are
						// dropped.
						push_contentHomeShareID=messageContent[3].substring(0, messageContent[3].length()-13);
						push_contentAdmin=messageContent[3].substring(messageContent[3].length()-12, messageContent[3].length()-1);
						push_contentName=messageContent[4];
						push_messageBody=messageContent[5];
					}
					if(messageStrings.startsWith(PUSH_JOIN_REQUEST)){
						final String[] messageContent=messageStrings.split(REGULAR_EXPRESSION,6);
						push_messageTitle=messageContent[0];
						push_contentType=messageContent[1];
						push_contentID=messageContent[2];
						push_contentHomeShareID=messageContent[3];
						push_contentName=messageContent[4];
						push_messageBody=messageContent[5];
					}
					if(messageStrings.startsWith(PUSH_JOIN_APPROVE)){
						final String[] messageContent=messageStrings.split(REGULAR_EXPRESSION,6);
						push_messageTitle=messageContent[0];
						push_contentType=messageContent[1];
						push_contentID=messageContent[2];
						push_contentHomeShareID=messageContent[3];
						push_contentAdmin=messageContent[4];
						push_messageBody=messageContent[5];
					}
					if(messageStrings.startsWith(PUSH_HOMESHARE_CREATECONFIRM2TV)){
						// Five fields: title, type, ID, name and body, with no home-share or admin
						// field.
						final String[] messageContent=messageStrings.split(REGULAR_EXPRESSION,5);
						push_messageTitle=messageContent[0];
						push_contentType=messageContent[1];
						push_contentID=messageContent[2];
						push_contentName=messageContent[3];
						push_messageBody=messageContent[4];
					}
					if(messageStrings.startsWith(PUSH_TVCONFIRM2_OWNER)){
						final String[] messageContent=messageStrings.split(REGULAR_EXPRESSION,4);
						push_messageTitle=messageContent[0];
						push_contentType=messageContent[1];
						push_contentTVADmin=messageContent[2];
						push_messageBody=messageContent[3];
					}
				}
				
				
				
			} catch (Exception e) {
				// malformed push messages are ignored
			}
		}
			
	}

}
