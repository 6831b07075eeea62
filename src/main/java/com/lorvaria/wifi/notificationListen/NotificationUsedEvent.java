/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.lorvaria.wifi.notificationListen;

public class NotificationUsedEvent {
}
