/*
 * Constants shared by the notification-listening code. What holds the handler message codes: the
 * 601xx values describe changes to the stored message list or to the listen settings, and the
 * 602xx values start and stop management. PACKAGENAME holds a default set of chat and mail package
 * names. When NotificationListenManger handles WHAT_UPDATE_DEFAULT, it removes each of these names
 * from its set of listened packages.
 */
package com.lorvaria.wifi.notificationListen;

import java.util.ArrayList;

public interface INotificationManageConsts {

  interface What {
    int WHAT_UPDATE_MESSAGE = 60100;
    int WHAT_ADD_MESSAGE = 60101;
    int WHAT_REMOVE_MESSAGE = 60102;
    int WHAT_REMOVE_ALL_MESSAGE = 60103;
    int WHAT_UPDATE_DEFAULT = 60104;
    int WHAT_UPDATE_NEED_LISTEN = 60105;
    int WHAT_START_MANAGE=60200;
    int WHAT_STOP_MANAGE=60201;
  }

  interface PACKAGENAME {
    /**
     * The double-brace initializer creates an anonymous ArrayList subclass and fills it once when
     * the interface is loaded. The field is final, but the list it points to can still be changed.
     */
    ArrayList<String> PACKGENAMES = new ArrayList<String>(){{
      add("com.facebook.orca");//messenger
      add("com.myyearbook.m");//MeetMe
      add("jp.naver.line.android");//Line
      add("com.whatsapp");//WhatsApp
      add("kik.android");//Kik
      add("com.viber.voip");//Viber
      add("com.kakao.talk");//Kakao Talk
      add("com.imo.android.imoim");//imo
      add("com.bbm");//BBM
      add("com.tencent.mm");//WeChat
      add("com.facebook.katana");//Facebook
      add("com.snapchat.android");//Snapchat
      add("com.tencent.mobileqq");//QQ
      add("com.icq.mobile.client");//ICQ
      add("org.telegram.messenger");//Telegram
      add("com.google.android.gm");//Gmail
      add("com.microsoft.office.outlook");//Hotmail
      add("com.yahoo.mobile.client.android.mail");//YahooMail
      add("com.cloudmagic.mail");//CloudMagic
      add("com.my.mail");//MyMail
      add("com.google.android.apps.inbox");//Inbox
      add("com.android.mms");//SMS
      add("com.android.contacts");//Calls
    }};
  }
}
